/*
 * Converts dp and sp to pixels using the screen density. All the dp methods go through dp2px,
 * which adds 0.5 before truncating so the result rounds to the nearest pixel.
 */
package app.battery.util;

import android.content.Context;

/**
 * dp and sp to pixels, under the names the views call.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp, boolean round) {
        // With round false the result is truncated. For 1.3 dp at density 1.5, 1.95 becomes 1,
        // whereas dp2px gives 2.
        return round ? dp2px(context, dp) : (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static float spToPx(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
