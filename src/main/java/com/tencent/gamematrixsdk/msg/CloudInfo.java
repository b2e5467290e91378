package com.tencent.gamematrixsdk.msg;

import org.json.JSONObject;

/**
 * The cloud session's ids, sent by the host with CGSDK_NOTIFY_CLOUD_INFO.
 */
public class CloudInfo {
    public String channelId = "";
    public String platformId = "";
    public String bizId = "";

    public void parseFromJson(JSONObject data) {
        // Missing keys leave empty strings, never null.
        channelId = data.optString("channelId");
        platformId = data.optString("platformId");
        bizId = data.optString("bizId");
    }
}
