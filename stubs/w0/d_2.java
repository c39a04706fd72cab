// Stand-in for w0.d_2, a renamed part of the Kotlin coroutine intrinsics; hands on to
// kotlin.coroutines.intrinsics.IntrinsicsKt.
package w0;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

class d_2 extends c_2 {

    /** The marker a suspend function returns when it suspends. */
    static Object c() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
