/*
 * Fills an AdInfo from the reply's "ad_info" object after the base fields are parsed; missing keys
 * fall back to "" and 0, and a reply without "ad_info" keeps the defaults of a new AdInfo.
 */
package app.sdk.game.core.modules.ad.protocol;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import org.json.JSONObject;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The ad answer: ret 0 with the ad under "ad_info".
 */
public class AdResponse extends BaseResponse {
    public AdInfo adInfo = new AdInfo();

    @Override
    public void parseBody(JsonResponse body) {
        parseBase(body);
        JSONObject info = body.optJSONObject("ad_info");
        if (info != null) {
            adInfo.imageUrl = info.optString("image_url", "");
            adInfo.actionUrl = info.optString("action_url", "");
            adInfo.startTime = info.optLong("start_time", 0);
            adInfo.endTime = info.optLong("end_time", 0);
        }
    }

    @Override
    public String toString() {
        return super.toString() + adInfo;
    }
}
