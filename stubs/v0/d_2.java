// Stand-in for v0.d_2, a renamed kotlin.coroutines.Continuation; it is that interface.
package v0;

import kotlin.coroutines.Continuation;

public interface d_2<T> extends Continuation<T> {
}
