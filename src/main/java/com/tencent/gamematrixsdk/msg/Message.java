package com.tencent.gamematrixsdk.msg;

import org.json.JSONObject;

/**
 * A notification from the host: {"cmd": name, "data": {...}}. Text that is not such JSON leaves
 * cmd null and data empty.
 */
public class Message {
    public String cmd;
    public JSONObject data = new JSONObject();

    public void parseFromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The null fallback keeps cmd null rather than empty when the key is absent.
            cmd = object.optString("cmd", null);
            JSONObject body = object.optJSONObject("data");
            if (body != null) {
                data = body;
            }
        } catch (Exception e) {
            // data keeps its earlier value here; only cmd is reset.
            cmd = null;
        }
    }
}
