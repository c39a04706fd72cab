// Stand-in for s of a renamed build of blankj utilcode (its regex helper).
package com.blankj.utilcode.util;

import android.util.Patterns;

public final class s {

    private s() {
    }

    /** Whether the text is an e-mail address. */
    public static boolean a(CharSequence input) {
        return Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }
}
