// Stand-in for a renamed piece of the Kotlin stdlib array functions; hands on to
// kotlin.collections.ArraysKt.
package collections;

import java.util.List;

import kotlin.collections.ArraysKt;

class ArrayFunctions {

    static List asList(Object[] array) {
        return ArraysKt.asList(array);
    }

    static char single(char[] array) {
        return ArraysKt.single(array);
    }

    static Object singleOrNull(Object[] array) {
        return ArraysKt.singleOrNull(array);
    }

    static List toList(Object[] array) {
        return ArraysKt.toList(array);
    }
}
