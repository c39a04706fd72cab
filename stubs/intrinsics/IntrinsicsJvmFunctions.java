// Stand-in for a renamed part of the Kotlin coroutine intrinsics (JVM part); hands on to
// kotlin.coroutines.intrinsics.IntrinsicsKt.
package intrinsics;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

class IntrinsicsJvmFunctions {

    /** Creates the coroutine of the suspend function on the receiver, not yet intercepted. */
    static Continuation createCoroutineUnintercepted(Function2 block, Object receiver, Continuation completion) {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    /** The continuation as its context's dispatcher intercepts it. */
    static Continuation intercepted(Continuation continuation) {
        return kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation);
    }
}
