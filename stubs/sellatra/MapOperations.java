// Stand-in for a renamed piece of the Kotlin stdlib map functions; hands on to
// kotlin.collections.MapsKt.
package sellatra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlincore.Pair;

class MapOperations {

    static Map emptyMap() {
        return MapsKt.emptyMap();
    }

    static Map mapOf(Pair... pairs) {
        kotlin.Pair[] converted = new kotlin.Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            converted[i] = pair(pairs[i]);
        }
        return MapsKt.mapOf(converted);
    }

    /** A map of the iterable's pairs. */
    static Map toMap(Iterable iterable) {
        List<kotlin.Pair<Object, Object>> converted = new ArrayList<>();
        for (Object element : iterable) {
            converted.add(pair((Pair) element));
        }
        return MapsKt.toMap(converted);
    }

    static Map toMap(Map map) {
        return MapsKt.toMap(map);
    }

    static Map toMutableMap(Map map) {
        return MapsKt.toMutableMap(map);
    }

    static kotlin.Pair<Object, Object> pair(Pair pair) {
        return new kotlin.Pair<>(pair.getFirst(), pair.getSecond());
    }
}
