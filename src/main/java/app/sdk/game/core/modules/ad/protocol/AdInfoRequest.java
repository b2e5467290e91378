package app.sdk.game.core.modules.ad.protocol;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * Fetches the start-up ad for this app.
 */
public class AdInfoRequest extends BaseRequest {
    public final ResponseCallback<AdResponse> callback;

    public AdInfoRequest(ResponseCallback<AdResponse> callback) {
        super("/ad/get_ad_info");
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder(getBaseUrl()).append("?scene=start");
        try {
            sb.append(getCommonParams(ePlatform.None, ""));
        } catch (Exception e) {
            Logger2.error("AD_Module", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    public void onSuccess(int code, JsonResponse body) {
        AdResponse response = new AdResponse();
        response.handleSuccess(code, body);
        callback.onResponse(response);
    }

    @Override
    public void onFailure(int code, String msg) {
        AdResponse response = new AdResponse();
        response.handleFailure(code, msg);
        callback.onResponse(response);
    }
}
