/*
 * Static set helpers: setOf forwards to SetBuilders and minus to SetFunctions, which this class
 * extends.
 */
package collections;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SetsKt extends SetFunctions {

    @NotNull
    public static Set setOf(@NotNull Object... elements) {
        return SetBuilders.setOf(elements);
    }

    @NotNull
    public static Set minus(@NotNull Set set, @NotNull Iterable elements) {
        return SetFunctions.minus(set, elements);
    }
}
