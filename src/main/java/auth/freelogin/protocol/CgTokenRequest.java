package auth.freelogin.protocol;

import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import cloud.almetro.info.CgInfo;
import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Exchanges the cloud user's token from the launch info (login mode 1) for the session's pf and
 * pf_key.
 */
public class CgTokenRequest extends BaseRequest {
    public final CgInfo info;
    public final ResponseCallback<CgTokenResponse> callback;

    public CgTokenRequest(CgInfo info, ResponseCallback<CgTokenResponse> callback) {
        super("/auth/cloud_token");
        this.info = info;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder(getBaseUrl());
        sb.append("?cloud_openid=").append(UrlUtil.encode(info.getCloudUserId()));
        sb.append("&cloud_token=").append(UrlUtil.encode(info.getCloudUserToken()));
        sb.append("&host_appid=").append(UrlUtil.encode(info.getHostAppid()));
        sb.append("&host_openid=").append(UrlUtil.encode(info.getHostUserId()));
        sb.append("&host_token=").append(UrlUtil.encode(info.hostUserToken));
        sb.append("&host_user_type=").append(info.hostUserType);
        sb.append("&login_channel=").append(info.loginChannel);
        try {
            sb.append(getCommonParams(info.getPlatform(), info.getCloudUserId()));
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    public void onSuccess(int code, JsonResponse body) {
        CgTokenResponse response = new CgTokenResponse();
        response.handleSuccess(code, body);
        callback.onResponse(response);
    }

    @Override
    public void onFailure(int code, String msg) {
        CgTokenResponse response = new CgTokenResponse();
        response.handleFailure(code, msg);
        callback.onResponse(response);
    }
}
