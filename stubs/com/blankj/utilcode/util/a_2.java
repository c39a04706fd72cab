// Stand-in for a_2 of a renamed build of blankj utilcode (its activity helpers).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Intent;

public final class a_2 {

    private a_2() {
    }

    /** Finishes every running activity of the given class. */
    public static void a(Class<? extends Activity> cls) {
        for (Activity activity : Utils.activities()) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /** Starts the given activity. */
    public static void h(Class<? extends Activity> cls) {
        i(new Intent(Utils.app(), cls));
    }

    /** Starts the intent's activity from the application, so in a new task where needed. */
    public static void i(Intent intent) {
        Utils.app().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
