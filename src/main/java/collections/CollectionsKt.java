/*
 * Static list, set and iterable helpers that each forward unchanged to ListJvmFunctions,
 * ListFunctions, IterableFunctions, MutableCollectionFunctions or CollectionFunctions, adding no
 * logic; the class extends CollectionFunctions.
 */
package collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class CollectionsKt extends CollectionFunctions {

    /**
     * A call with one argument binds here rather than to the varargs overload, because Java picks
     * fixed-arity methods first: listOf(x) reaches ListJvmFunctions, while listOf() or listOf(x,
     * y) reaches ListFunctions.
     */
    @NotNull
    public static List listOf(Object element) {
        return ListJvmFunctions.listOf(element);
    }

    @NotNull
    public static List emptyList() {
        return ListFunctions.emptyList();
    }

    public static int getLastIndex(@NotNull List list) {
        return ListFunctions.getLastIndex(list);
    }

    @NotNull
    public static List listOf(@NotNull Object... elements) {
        return ListFunctions.listOf(elements);
    }

    @NotNull
    public static List mutableListOf(@NotNull Object... elements) {
        return ListFunctions.mutableListOf(elements);
    }

    @NotNull
    public static List reversed(@NotNull List list) {
        return ListFunctions.reversed(list);
    }

    /**
     * Reports an index overflow.
     */
    public static void throwIndexOverflow() {
        ListFunctions.throwIndexOverflow();
    }

    /**
     * The iterable's size when it is a collection, else the given default.
     */
    public static int collectionSizeOrDefault(@NotNull Iterable iterable, int defaultSize) {
        return IterableFunctions.collectionSizeOrDefault(iterable, defaultSize);
    }

    public static boolean addAll(@NotNull Collection collection, @NotNull Iterable elements) {
        return MutableCollectionFunctions.addAll(collection, elements);
    }

    @NotNull
    public static List toList(@NotNull Iterable iterable) {
        return CollectionFunctions.toList(iterable);
    }

    @NotNull
    public static Set toSet(@NotNull Iterable iterable) {
        return CollectionFunctions.toSet(iterable);
    }

    @NotNull
    public static List plus(@NotNull Iterable iterable, @NotNull Iterable elements) {
        return CollectionFunctions.plus(iterable, elements);
    }
}
