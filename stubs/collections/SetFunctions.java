// Stand-in for a renamed piece of the Kotlin stdlib set functions; hands on to
// kotlin.collections.SetsKt.
package collections;

import java.util.Set;

import kotlin.collections.SetsKt;

class SetFunctions {

    static Set minus(Set set, Iterable elements) {
        return SetsKt.minus(set, elements);
    }
}
