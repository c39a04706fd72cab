package com.dc.battery.monitor2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Description:Toast工具类
 */
public class ToastHelper {
    private static Toast toast;

    @SuppressLint("ShowToast")
    public static Toast getToast(Context context) {
        // The single Toast is created from the first context passed in, and every later caller
        // reuses it, so that context is kept alive.
        if (toast == null) {
            synchronized (ToastHelper.class) {
                if (toast == null) {
                    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                }
            }
        }
        return toast;
    }
}
