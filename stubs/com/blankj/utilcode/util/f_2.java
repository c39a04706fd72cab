// Stand-in for f_2 of a renamed build of blankj utilcode (its size helper).
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class f_2 {

    private f_2() {
    }

    /** dp to px, rounded. */
    public static int c(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
