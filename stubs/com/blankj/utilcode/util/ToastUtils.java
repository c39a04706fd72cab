// Stand-in for ToastUtils of a renamed build of blankj utilcode.
package com.blankj.utilcode.util;

import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    /** Shows the string resource in a short toast. */
    public static void r(int resId) {
        Toast.makeText(Utils.app(), resId, Toast.LENGTH_SHORT).show();
    }
}
