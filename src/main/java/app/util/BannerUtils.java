/*
 * Static helpers for dp conversion, index wrapping and logging; the logging runs only while
 * isDebug is true.
 */
package app.util;

import android.content.res.Resources;
import android.util.Log;

public class BannerUtils {

    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 5 dp at density 2.75 is 13.75, plus 0.5 gives 14.25, which
        // truncates to 14.
        return (int) (dp * density + 0.5f);
    }

    public static int positiveModulo(int value, int modulus) {
        if (modulus == 0) {
            return 0;
        }
        // A single wrap: -1 modulo 5 gives 4, but values below -modulus stay negative, e.g. -7
        // gives -2.
        return (value + modulus) % modulus;
    }

    // largest multiple of length that does not exceed 500
    public static int maxMultiple(int length) {
        // Example: length 3 gives 500 - 2 = 498.
        return 500 - 500 % length;
    }

    private static boolean isDebug = false;

    public static boolean isDebug() {
        return isDebug;
    }

    public static void logDebug(String msg) {
        if (isDebug()) {
            logError("BVP", msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (BannerUtils.isDebug()) {
            Log.e(tag, msg);
        }
    }
}
