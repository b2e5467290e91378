package sdk.shell.lib.core.module.login.user.guest.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.ResponseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Asks the backend for a guest login: with the stored guest's open id and registration channel,
 * or with an empty open id for a new guest.
 */
public class LoginTokenRequest extends ResponseRequest<LoginTokenResponse> {
    private final String openId;
    private final String regChannel;

    public LoginTokenRequest(String openId, String regChannel, ResponseCallback callback) {
        super("/auth/guest_login", callback);
        // Null becomes "", so the URL never holds the text "null"; an empty open id asks for a new
        // guest.
        this.openId = openId == null ? "" : openId;
        this.regChannel = regChannel == null ? "" : regChannel;
    }

    @Override
    public String getUrl() {
        // reg_channel is always the first query parameter and is URL-encoded; an empty one is
        // still sent.
        StringBuilder sb = new StringBuilder(getBaseUrl()).append("?reg_channel=").append(UrlUtil.encode(regChannel));
        try {
            // If the common parameters fail, the URL goes out with reg_channel alone and the error
            // is only logged.
            sb.append(getCommonParams(ePlatform.Guest, openId));
        } catch (Exception e) {
            Logger2.error("YSDK_LOGIN_GUEST", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    protected LoginTokenResponse newResponse() {
        return new LoginTokenResponse();
    }
}
