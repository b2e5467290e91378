package com.tencent.gamematrixsdk.msg;

import org.json.JSONObject;

/**
 * A client event the host passes on (CGSDK_NOTIFY_CLIENT_EVENT).
 */
public class Event {
    public String event = "";

    public void parseFromJson(JSONObject data) {
        // A missing event key leaves an empty string.
        event = data.optString("event");
    }
}
