/*
 * Reads go straight to one private preferences file, "share_preferences", with the caller's
 * default returned when a key is absent, and writes go through put. getInstance uses its Context
 * only on the first call; arguments to later calls are ignored.
 */
package app.battery.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small wrapper around SharedPreferences used across the app.
 * Provides typed getters and a generic `put` helper for common types.
 * This class is a singleton accessed via getInstance(Context).
 */
public class PrefsHelper {

    private final SharedPreferences prefs;
    private static PrefsHelper instance;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null)
                    instance = new PrefsHelper(context);
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Picks the setter by runtime type. A long argument autoboxes to Long and uses putLong, which
     * matches getLong reads such as the alarm timestamps. Other types, Double included, and null
     * are silently ignored. Each call opens its own editor and applies asynchronously.
     */
    public void put(String key, Object value) {
        if (value instanceof Integer)
            prefs.edit().putInt(key, (Integer) value).apply();
        else if (value instanceof String)
            prefs.edit().putString(key, (String) value).apply();
        else if (value instanceof Long)
            prefs.edit().putLong(key, (Long) value).apply();
        else if (value instanceof Float)
            prefs.edit().putFloat(key, (Float) value).apply();
        else if (value instanceof Boolean)
            prefs.edit().putBoolean(key, (Boolean) value).apply();
    }
}
