// Stand-in for a renamed piece of the Kotlin stdlib map functions; hands on to
// kotlin.collections.MapsKt.
package collections;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

class MapOperations {

    static Map emptyMap() {
        return MapsKt.emptyMap();
    }

    static Map mapOf(Pair... pairs) {
        return MapsKt.mapOf(pairs);
    }

    /** A map of the iterable's pairs. */
    static Map toMap(Iterable iterable) {
        return MapsKt.toMap(iterable);
    }

    static Map toMap(Map map) {
        return MapsKt.toMap(map);
    }

    static Map toMutableMap(Map map) {
        return MapsKt.toMutableMap(map);
    }
}
