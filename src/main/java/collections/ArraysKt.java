/*
 * Static array helpers that each forward their arguments unchanged, copyInto to ArrayJvmFunctions
 * and the rest to ArrayFunctions, which this class also extends.
 */
package collections;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArraysKt extends ArrayFunctions {

    /**
     * All seven arguments, mask and handler included, pass through as given, and the returned
     * array comes straight from ArrayJvmFunctions.
     */
    public static Object[] copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object handler) {
        return ArrayJvmFunctions.copyInto(array, destination, destinationOffset, startIndex, endIndex, mask, handler);
    }

    @NotNull
    public static List asList(@NotNull Object[] array) {
        return ArrayFunctions.asList(array);
    }

    public static char single(@NotNull char[] array) {
        return ArrayFunctions.single(array);
    }

    @Nullable
    public static Object singleOrNull(@NotNull Object[] array) {
        return ArrayFunctions.singleOrNull(array);
    }

    @NotNull
    public static List toList(@NotNull Object[] array) {
        return ArrayFunctions.toList(array);
    }
}
