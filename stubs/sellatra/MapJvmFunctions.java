// Stand-in for a renamed piece of the Kotlin stdlib map functions (JVM part); hands on to
// kotlin.collections.MapsKt.
package sellatra;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlincore.Pair;

class MapJvmFunctions {

    static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    static Map mapOf(Pair pair) {
        return MapsKt.mapOf(MapOperations.pair(pair));
    }
}
