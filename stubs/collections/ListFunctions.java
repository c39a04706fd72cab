// Stand-in for a renamed piece of the Kotlin stdlib list functions; hands on to
// kotlin.collections.CollectionsKt.
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

class ListFunctions {

    static List emptyList() {
        return CollectionsKt.emptyList();
    }

    static int getLastIndex(List list) {
        return CollectionsKt.getLastIndex(list);
    }

    static List listOf(Object... elements) {
        return CollectionsKt.listOf(elements);
    }

    static List mutableListOf(Object... elements) {
        return CollectionsKt.mutableListOf(elements);
    }

    static List reversed(List list) {
        return CollectionsKt.reversed(list);
    }

    static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }
}
