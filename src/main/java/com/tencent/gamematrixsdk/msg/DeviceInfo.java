/*
 * Holds the host device's details, which parseFromJson fills from JSON.
 */
package com.tencent.gamematrixsdk.msg;

import org.json.JSONObject;

/**
 * The device the host runs on, the answer to CgSdk.getDeviceInfoAsync.
 */
public class DeviceInfo {
    public String os = "";
    public String deviceName = "";
    public String osVersion = "";
    public String arch = "";
    public boolean cloudGameEnv;

    /**
     * Missing keys give empty strings and false, because optString and optBoolean fall back to
     * those values. Each call overwrites every field.
     */
    public void parseFromJson(JSONObject data) {
        os = data.optString("os");
        deviceName = data.optString("deviceName");
        osVersion = data.optString("osVersion");
        arch = data.optString("arch");
        cloudGameEnv = data.optBoolean("cloudGameEnv");
    }
}
