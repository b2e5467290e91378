/*
 * Parses an optional JSON string of cloud-game debug identifiers into a CgDebugInfo holding guid,
 * openid, deviceId and extraData.
 */
package cloud.almetro.info;

import android.text.TextUtils;

import org.json.JSONObject;

import sdk.base.lib.core.common.log.Logger2;

public class CgDebugInfo {

    /**
     * Shared result for empty or "none" input, so callers can compare against it.
     */
    public static final CgDebugInfo EMPTY = new CgDebugInfo();


    public static CgDebugInfo parse(String data) {
        if(TextUtils.isEmpty(data) || "none".equals(data)){
            return EMPTY;
        }

        CgDebugInfo debugInfo = new CgDebugInfo();
        // If the text is not valid JSON the constructor throws before any field is set, so the
        // returned object keeps all four fields as "".
        try {
            JSONObject info = new JSONObject(data);
            // optString yields "" for a missing key; note the lowercase "openid" key.
            debugInfo.guid = info.optString("guid");
            debugInfo.openId = info.optString("openid");
            debugInfo.deviceId = info.optString("deviceId");
            debugInfo.extraData = info.optString("extraData");
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "parseCGDebugInfo fail." + e.getMessage());
        }
        return debugInfo;
    }

    public String guid = "";
    public String deviceId = "";
    public String extraData = "";
    public String openId = "";


    public String getDeviceId() {
        return deviceId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getGuid() {
        return guid;
    }

    public String getOpenId() {
        return openId;
    }



}
