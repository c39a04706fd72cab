// Stand-in for a renamed piece of the Kotlin stdlib array functions (JVM part); hands on to
// kotlin.collections.ArraysKt.
package collections;

import kotlin.collections.ArraysKt;

class ArrayJvmFunctions {

    /** copyInto with defaults: mask bit 2 = offset 0, bit 4 = start 0, bit 8 = end at the array's size. */
    static Object[] copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return ArraysKt.copyInto(array, destination, (mask & 2) != 0 ? 0 : destinationOffset,
                (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? array.length : endIndex);
    }
}
