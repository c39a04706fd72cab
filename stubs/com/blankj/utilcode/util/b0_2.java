// Stand-in for b0_2 of a renamed build of blankj utilcode (its throwable helper).
package com.blankj.utilcode.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class b0_2 {

    private b0_2() {
    }

    /** The full stack trace of the throwable, causes included. */
    public static String a(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
