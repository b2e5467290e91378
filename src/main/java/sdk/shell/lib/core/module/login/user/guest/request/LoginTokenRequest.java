package sdk.shell.lib.core.module.login.user.guest.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Asks the backend for a guest login: with the stored guest's open id and registration channel,
 * or with an empty open id for a new guest.
 */
public class LoginTokenRequest extends BaseRequest {
    private final String openId;
    private final String regChannel;
    private final ResponseCallback callback;

    public LoginTokenRequest(String openId, String regChannel, ResponseCallback callback) {
        super("/auth/guest_login");
        this.openId = openId == null ? "" : openId;
        this.regChannel = regChannel == null ? "" : regChannel;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder(getBaseUrl()).append("?reg_channel=").append(UrlUtil.encode(regChannel));
        try {
            sb.append(getCommonParams(ePlatform.Guest, openId));
        } catch (Exception e) {
            Logger2.error("YSDK_LOGIN_GUEST", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(int code, JsonResponse body) {
        LoginTokenResponse response = new LoginTokenResponse();
        response.handleSuccess(code, body);
        callback.onResponse(response);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onFailure(int code, String msg) {
        LoginTokenResponse response = new LoginTokenResponse();
        response.handleFailure(code, msg);
        callback.onResponse(response);
    }
}
