// Stand-in for a renamed piece of the Kotlin stdlib iterable functions; hands on to
// kotlin.collections.CollectionsKt.
package collections;

import kotlin.collections.CollectionsKt;

class IterableFunctions {

    /** The iterable's size when it is a collection, else the given default. */
    static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
