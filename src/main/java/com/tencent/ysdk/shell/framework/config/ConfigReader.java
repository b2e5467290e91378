/*
 * Looks up SDK settings by key: a value saved in the ysdk_cloud_conf preferences wins, else the
 * value parsed from assets/ysdkconf.ini, else the caller's default. The file is parsed once into a
 * cached map and kept until reload(), and the typed getters fall back to the default on a bad
 * value. With no application set in YsdkCore every getter returns its default.
 */
package com.tencent.ysdk.shell.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import sdk.base.lib.core.common.log.Logger2;

/**
 * The SDK config: KEY=value lines of assets/ysdkconf.ini, overlaid by the values that
 * {@link ConfigWriter} saved from the cloud switches.
 */
public class ConfigReader {
    public static final String FILE_NAME = "ysdkconf.ini";
    static final String PREFS_NAME = "ysdk_cloud_conf";

    private static Map<String, String> fileValues;

    /**
     * Synchronized lazy load: the first caller parses the file and later callers get the same map.
     * A missing or unreadable file is logged and whatever was read, often nothing, is still
     * cached, so it is not tried again until reload().
     */
    private static synchronized Map<String, String> fileValues(Context context) {
        if (fileValues == null) {
            Map<String, String> values = new HashMap<String, String>();
            try (InputStream in = context.getAssets().open(FILE_NAME)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    int eq = line.indexOf('=');
                    // Skips comment lines, blank lines, lines without '=' and lines starting with
                    // '=' (eq is 0, so there is no key).
                    if (line.startsWith("#") || line.startsWith(";") || eq <= 0) {
                        continue;
                    }
                    // Split at the first '=', so later ones stay in the value: "K = a=b" gives K
                    // to "a=b"; a repeated key keeps its last line.
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            } catch (Exception e) {
                Logger2.error("YSDK_CONFIG", "read " + FILE_NAME + " failed: " + e);
            }
            fileValues = values;
        }
        return fileValues;
    }

    /** Forgets the values read, so the next read takes the file again. */
    public static synchronized void reload() {
        fileValues = null;
    }

    private static String value(String key) {
        Context context = YsdkCore.getInstance().getContext();
        if (context == null || key == null) {
            return null;
        }
        SharedPreferences saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value = saved.getString(key, null);
        // Preferences first, so a saved cloud value shadows the file even when it is an empty
        // string.
        return value != null ? value : fileValues(context).get(key);
    }

    public static String getString(String key, String def) {
        String value = value(key);
        return value != null ? value : def;
    }

    public static int getInt(String key, int def) {
        String value = value(key);
        if (value == null) {
            return def;
        }
        try {
            // " 42 " gives 42; "4x" logs a warning and gives def.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Logger2.warn("YSDK_CONFIG", key + " is not a number: " + value);
            return def;
        }
    }

    /** "true" or "1" is true, "false" or "0" is false, anything else gives the default. */
    public static boolean getBoolean(String key, boolean def) {
        String value = value(key);
        if (value == null) {
            return def;
        }
        value = value.trim();
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return def;
    }

    public static void printAll() {
        Context context = YsdkCore.getInstance().getContext();
        if (context == null) {
            return;
        }
        // TreeMap sorts by key; saved values are laid over the file's, matching the precedence in
        // value().
        Map<String, String> all = new TreeMap<String, String>(fileValues(context));
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll().entrySet()) {
            all.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (Map.Entry<String, String> entry : all.entrySet()) {
            Logger2.info("YSDK_CONFIG", entry.getKey() + "=" + entry.getValue());
        }
    }
}
