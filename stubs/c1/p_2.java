// Stand-in for c1.p_2, a renamed kotlin.jvm.functions.Function2; it is that interface.
package c1;

import kotlin.jvm.functions.Function2;

public interface p_2<P1, P2, R> extends Function2<P1, P2, R> {
}
