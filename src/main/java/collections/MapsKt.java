/*
 * Static map helpers that forward unchanged to MapJvmFunctions or MapOperations; the class extends
 * MapFunctions.
 */
package collections;

import java.util.Map;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public final class MapsKt extends MapFunctions {

    public static int mapCapacity(int expectedSize) {
        return MapJvmFunctions.mapCapacity(expectedSize);
    }

    /**
     * A single Pair binds to this overload rather than the varargs one, so mapOf(p) reaches
     * MapJvmFunctions while mapOf(p, q) or mapOf() reaches MapOperations.
     */
    @NotNull
    public static Map mapOf(@NotNull Pair pair) {
        return MapJvmFunctions.mapOf(pair);
    }

    @NotNull
    public static Map emptyMap() {
        return MapOperations.emptyMap();
    }

    @NotNull
    public static Map mapOf(@NotNull Pair... pairs) {
        return MapOperations.mapOf(pairs);
    }

    @NotNull
    public static Map toMap(@NotNull Iterable iterable) {
        return MapOperations.toMap(iterable);
    }

    @NotNull
    public static Map toMap(@NotNull Map map) {
        return MapOperations.toMap(map);
    }

    @NotNull
    public static Map toMutableMap(@NotNull Map map) {
        return MapOperations.toMutableMap(map);
    }
}
