// Stand-in for w0.c_2, a renamed part of the Kotlin coroutine intrinsics; hands on to
// kotlin.coroutines.intrinsics.IntrinsicsKt.
package w0;

import c1.p_2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

class c_2 {

    /** Creates the coroutine of the suspend function on the receiver, not yet intercepted. */
    static v0.d_2 a(p_2 block, Object receiver, v0.d_2 completion) {
        return wrap(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
    }

    /** The continuation as its context's dispatcher intercepts it. */
    static v0.d_2 b(v0.d_2 continuation) {
        return wrap(IntrinsicsKt.intercepted(continuation));
    }

    private static v0.d_2 wrap(Continuation continuation) {
        if (continuation instanceof v0.d_2) {
            return (v0.d_2) continuation;
        }
        return new v0.d_2() {
            @Override
            public CoroutineContext getContext() {
                return continuation.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                continuation.resumeWith(result);
            }
        };
    }
}
