// Stand-in for a renamed piece of the Kotlin stdlib set builders; hands on to
// kotlin.collections.SetsKt.
package collections;

import java.util.Set;

import kotlin.collections.SetsKt;

class SetBuilders {

    static Set setOf(Object... elements) {
        return SetsKt.setOf(elements);
    }
}
