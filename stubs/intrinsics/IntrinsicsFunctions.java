// Stand-in for a renamed part of the Kotlin coroutine intrinsics; hands on to
// kotlin.coroutines.intrinsics.IntrinsicsKt.
package intrinsics;

class IntrinsicsFunctions extends IntrinsicsJvmFunctions {

    /** The marker a suspend function returns when it suspends. */
    static Object getCOROUTINE_SUSPENDED() {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
