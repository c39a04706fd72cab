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
        // The single Toast is created once and every later caller reuses it, so it is built on the
        // application context rather than on the caller's.
        if (toast == null) {
            synchronized (ToastHelper.class) {
                if (toast == null) {
                    toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                }
            }
        }
        return toast;
    }
}
