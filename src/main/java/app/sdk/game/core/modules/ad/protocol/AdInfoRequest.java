/*
 * Builds the URL for the start-up ad from the base URL of the "/ad/get_ad_info" path, a fixed
 * "scene=start" and the common parameters for no platform; newResponse supplies a fresh AdResponse
 * for the reply.
 */
package app.sdk.game.core.modules.ad.protocol;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.ResponseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Fetches the start-up ad for this app.
 */
public class AdInfoRequest extends ResponseRequest<AdResponse> {

    public AdInfoRequest(ResponseCallback<AdResponse> callback) {
        super("/ad/get_ad_info", callback);
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder(getBaseUrl()).append("?scene=start");
        try {
            // If the common parameters fail, the error is only logged and the URL goes out with
            // just the scene.
            sb.append(getCommonParams(ePlatform.None, ""));
        } catch (Exception e) {
            Logger2.error("AD_Module", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    protected AdResponse newResponse() {
        return new AdResponse();
    }
}
