// Stand-in for a renamed piece of the Kotlin stdlib collection functions; hands on to
// kotlin.collections.CollectionsKt.
package collections;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

class CollectionFunctions {

    static List toList(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }

    static Set toSet(Iterable iterable) {
        return CollectionsKt.toSet(iterable);
    }

    static List plus(Iterable iterable, Iterable elements) {
        return CollectionsKt.plus(iterable, elements);
    }
}
