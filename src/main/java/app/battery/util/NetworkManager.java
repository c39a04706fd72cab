/*
 * Reports whether the active network is connected. It also lets one listener at a time hear when a
 * network with internet capability becomes available. The singleton keeps at most one registered
 * NetworkCallback: addListener unregisters the previous callback before registering its own, and
 * removeListener unregisters and forgets it. Each availability event is reposted to the main
 * looper before the listener runs.
 */
package app.battery.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells whether a network is up and, for one listener at a time, when a network comes back.
 */
public class NetworkManager {

    private static NetworkManager instance;
    /**
     * Unregistering needs the same object that was registered, so the callback is kept here; it is
     * null while no listener is set.
     */
    private ConnectivityManager.NetworkCallback callback;

    public interface ConnectionListener {
        /** Called on the main thread. */
        void onConnected();
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Replaces the listener added before, if any. */
    public void addListener(Context context, final ConnectionListener listener) {
        removeListener(context);
        final Handler main = new Handler(Looper.getMainLooper());
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // onAvailable fires for each network that comes up, so the listener can be called
                // more than once without a loss in between.
                main.post(listener::onConnected);
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivity(context).registerNetworkCallback(request, callback);
    }

    /**
     * Does nothing when no callback is registered, so calling it twice or before any addListener
     * is harmless.
     */
    public void removeListener(Context context) {
        if (callback != null) {
            connectivity(context).unregisterNetworkCallback(callback);
            callback = null;
        }
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
