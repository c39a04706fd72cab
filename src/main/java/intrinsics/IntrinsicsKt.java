/*
 * Static entry points that pass coroutine creation, interception and the suspended marker straight
 * through to IntrinsicsJvmFunctions and IntrinsicsFunctions, returning their results as they are.
 */
package intrinsics;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class IntrinsicsKt extends IntrinsicsFunctions {

    @NotNull
    public static Continuation createCoroutineUnintercepted(@NotNull Function2 block,
                           Object receiver,
                           @NotNull Continuation completion) {
        return IntrinsicsJvmFunctions.createCoroutineUnintercepted(block, receiver, completion);
    }

    @NotNull
    public static Continuation intercepted(@NotNull Continuation continuation) {
        return IntrinsicsJvmFunctions.intercepted(continuation);
    }

    @NotNull
    public static Object getCOROUTINE_SUSPENDED() {
        return IntrinsicsFunctions.getCOROUTINE_SUSPENDED();
    }
}
