/*
 * Reads and writes typed values in one private SharedPreferences file, reached through the SDK
 * core's context. With no context, get returns the default and put does nothing. get picks the
 * stored type from the class of its default, so a caller must pass a default of the type put
 * stored, such as a Long default for a value put as Long.
 */
package app.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * The SDK's small key-value store (SharedPreferences). A value comes back with the type of its default.
 */
public class PrefsStore {
    static final String PREFS_NAME = "ysdk_prefs";

    private static SharedPreferences prefs() {
        Context context = YsdkCore.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object def) {
        SharedPreferences prefs = prefs();
        // A missing key returns def as given, so a null default stays null and no typed getter
        // runs.
        if (prefs == null || !prefs.contains(key)) {
            return def;
        }
        try {
            if (def instanceof Long) {
                return prefs.getLong(key, (Long) def);
            } else if (def instanceof Integer) {
                return prefs.getInt(key, (Integer) def);
            } else if (def instanceof Boolean) {
                return prefs.getBoolean(key, (Boolean) def);
            } else if (def instanceof Float) {
                return prefs.getFloat(key, (Float) def);
            }
            // Any other default type reads the value back as text, passing the default as its
            // String.valueOf form.
            return prefs.getString(key, def == null ? null : String.valueOf(def));
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static void put(String key, Object value) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static String getString(SharedPreferences prefs, String key, String def) {
        return prefs.getString(key, def);
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
