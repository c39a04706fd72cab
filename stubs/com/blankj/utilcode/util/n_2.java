// Stand-in for n_2 of a renamed build of blankj utilcode (its log helpers).
package com.blankj.utilcode.util;

import android.util.Log;

public final class n_2 {

    private n_2() {
    }

    /** Logs the message under the calling class's name. */
    public static void j(Object message) {
        String caller = new Throwable().getStackTrace()[1].getClassName();
        s(caller.substring(caller.lastIndexOf('.') + 1), message);
    }

    /** Logs the message under the given tag. */
    public static void s(String tag, Object message) {
        Log.i(tag, String.valueOf(message));
    }
}
