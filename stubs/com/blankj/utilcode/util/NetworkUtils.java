// Stand-in for NetworkUtils of a renamed build of blankj utilcode.
package com.blankj.utilcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** Whether the active network is connected. */
    public static boolean c() {
        ConnectivityManager manager = (ConnectivityManager) Utils.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
