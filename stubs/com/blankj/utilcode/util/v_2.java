// Stand-in for v_2 of a renamed build of blankj utilcode (its SharedPreferences helper).
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class v_2 {

    private final SharedPreferences prefs;

    private v_2(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The app's default preferences. */
    public static v_2 c() {
        Application app = Utils.app();
        return new v_2(app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE));
    }

    /** The stored boolean, false when absent. */
    public boolean a(String key) {
        return prefs.getBoolean(key, false);
    }

    public void i(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
