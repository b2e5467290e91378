package app.base.util;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Turns launch-intent extras into the string map that results carry, and parses config values.
 */
public class BundleConverter {
    /** The extras as strings (WeChat launch extras). */
    public static HashMap<String, String> toExtInfo(Bundle extras) {
        return toMap(extras);
    }

    /** Every non-null extra, by key, as its string value. */
    public static HashMap<String, String> toMap(Bundle bundle) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            // Each value becomes text through String.valueOf, so an int extra 5 becomes "5". Null
            // values are dropped and never stored as "null".
            Object value = bundle.get(key);
            if (value != null) {
                map.put(key, String.valueOf(value));
            }
        }
        return map;
    }

    public static long parseLong(String value, long def) {
        if (value == null) {
            return def;
        }
        try {
            // Surrounding spaces are ignored, so " 42 " gives 42. An empty or non-numeric string
            // gives def.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The error text for a call that reached a login module that is not loaded. */
    public static String format(String methodName) {
        return "login module not loaded, " + methodName + " is not called";
    }
}
