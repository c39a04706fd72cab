/*
 * Supplies a cached device position and a reverse-geocoded street line. getLastKnownLocation
 * answers through the callback before it returns and never starts a new location request. A null
 * result therefore means no location service, no permission, no enabled provider or no cached fix.
 * getAddressFromLocation is static and does not use the singleton.
 */
package app.battery.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

public class LocationHelper {

    /**
     * Called once per getLastKnownLocation call, possibly with null.
     */
    public interface LocationCallback {
        void onLocation(Location location);
    }

    private static volatile LocationHelper instance;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null)
                    instance = new LocationHelper();
            }
        }
        return instance;
    }

    // 获取最后一个已知位置
    public void getLastKnownLocation(Context context, LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            if (callback != null) {
                callback.onLocation(null);
            }
            return;
        }

        // 检查权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 权限不足，回调空位置
            if (callback != null) {
                // Reached only when both fine and coarse permission are denied; either permission
                // alone lets the lookup continue.
                callback.onLocation(null);
            }
            return;
        }

        // 获取所有可用的 Provider
        List<String> providers = locationManager.getProviders(true);

        // 优先查询 GPS
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // getProviders(true) lists only enabled providers. The network provider is the
            // fallback both when GPS has no cached fix and when GPS is not enabled.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // GPS 没有缓存位置时，退回 Network Provider
            if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (callback != null) {
                callback.onLocation(location);
            }
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 没有 GPS，查询 Network Provider
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (callback != null) {
                callback.onLocation(location);
            }
        } else {
            // Neither GPS nor network is enabled; other providers are not consulted.
            if (callback != null) {
                callback.onLocation(null);
            }
        }
    }

    /**
     * Asks Geocoder for at most one address and returns its first address line. The log statement
     * reads addresses.get(0), so an empty result throws there. That exception, like any geocoder
     * failure, ends in the catch, which returns an empty string.
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // 输出位置信息
            com.blankj.utilcode.util.LogUtils.iTag("位置", "得到位置当前" + addresses + "'\n" +
                    "经度：" + addresses.get(0).getLongitude() + "\n" +
                    "纬度：" + addresses.get(0).getLatitude() + "\n" +
                    "纬度：" + "国家：" + addresses.get(0).getCountryName() + "\n" +
                    "城市：" + addresses.get(0).getLocality() + "\n" +
                    "名称：" + addresses.get(0).getAddressLine(1) + "\n" +
                    "街道：" + addresses.get(0).getAddressLine(0));

            return addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
