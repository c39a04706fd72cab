// Stand-in for z_2 of a renamed build of blankj utilcode (its string helper).
package com.blankj.utilcode.util;

public final class z_2 {

    private z_2() {
    }

    /** Whether the text is null or holds only white space. */
    public static boolean d(String text) {
        return text == null || text.trim().isEmpty();
    }
}
