package w0;

import c1.p_2;

import org.jetbrains.annotations.NotNull;

public final class b_2 extends d_2 {

    @NotNull
    public static v0.d_2 a(@NotNull p_2 source,
                           Object value,
                           @NotNull v0.d_2 target) {
        return c_2.a(source, value, target);
    }

    @NotNull
    public static v0.d_2 b(@NotNull v0.d_2 target) {
        return c_2.b(target);
    }

    @NotNull
    public static Object c() {
        return d_2.c();
    }
}
