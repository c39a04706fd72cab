// Stand-in for a renamed piece of the Kotlin stdlib mutable-collection functions; hands on to
// kotlin.collections.CollectionsKt.
package collections;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

class MutableCollectionFunctions {

    static boolean addAll(Collection collection, Iterable elements) {
        return CollectionsKt.addAll(collection, elements);
    }
}
