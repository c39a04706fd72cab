// Stand-in for a renamed piece of the Kotlin stdlib list functions (JVM part); hands on to
// kotlin.collections.CollectionsKt.
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

class ListJvmFunctions {

    static List listOf(Object element) {
        return CollectionsKt.listOf(element);
    }
}
