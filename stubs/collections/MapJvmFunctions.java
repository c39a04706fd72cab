// Stand-in for a renamed piece of the Kotlin stdlib map functions (JVM part); hands on to
// kotlin.collections.MapsKt.
package collections;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

class MapJvmFunctions {

    static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    static Map mapOf(Pair pair) {
        return MapsKt.mapOf(pair);
    }
}
