package com.tencent.ysdk.shell.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONObject;

import java.util.Iterator;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Saves the config that the cloud switches send (sdkConf: a JSON object of KEY: value), so that
 * {@link ConfigReader} returns those values in place of the file's.
 */
public class ConfigWriter {
    private static volatile ConfigWriter instance;
    /**
     * Empty until setAccount is called; stored with every save.
     */
    private String account = "";

    public static ConfigWriter getInstance() {
        if (instance == null) {
            synchronized (ConfigWriter.class) {
                if (instance == null) {
                    instance = new ConfigWriter();
                }
            }
        }
        return instance;
    }

    /** The account that the next saved config belongs to. */
    public void setAccount(int platform, String openId) {
        // E.g. platform 1 and openId "abc" give "1_abc"; a null openId gives "1_".
        account = platform + "_" + (openId == null ? "" : openId);
    }

    public void saveConfig(String sdkConf) {
        Context context = YsdkCore.getInstance().getContext();
        if (context == null || sdkConf == null) {
            return;
        }
        try {
            // Bad JSON throws here, before any key is written.
            JSONObject json = new JSONObject(sdkConf);
            SharedPreferences.Editor editor = context.getSharedPreferences(ConfigReader.PREFS_NAME, Context.MODE_PRIVATE).edit();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and booleans into text, which ConfigReader parses back.
                editor.putString(key, json.optString(key));
            }
            // Kept in the same store as the switches, so ConfigReader also returns it as a key.
            editor.putString("YSDK_CONF_ACCOUNT", account);
            // Written in the background; keys absent from this sdkConf keep their earlier values.
            editor.apply();
        } catch (Exception e) {
            Logger2.error("YSDK_CONFIG", "bad sdkConf: " + e);
        }
    }
}
