/*
 * Sends the cloud and host ids and tokens from CgInfo, with the host user type and login channel,
 * to the cloud token path, and makes a CgTokenResponse for the reply, which the ResponseRequest
 * base passes to the callback.
 */
package auth.freelogin.protocol;

import com.tencent.ysdk.shell.framework.request.ResponseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import cloud.almetro.info.CgInfo;
import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Exchanges the cloud user's token from the launch info (login mode 1) for the session's pf and
 * pf_key.
 */
public class CgTokenRequest extends ResponseRequest<CgTokenResponse> {
    public final CgInfo info;

    public CgTokenRequest(CgInfo info, ResponseCallback<CgTokenResponse> callback) {
        super("/auth/cloud_token", callback);
        this.info = info;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder(getBaseUrl());
        sb.append("?cloud_openid=").append(UrlUtil.encode(info.getCloudUserId()));
        sb.append("&cloud_token=").append(UrlUtil.encode(info.getCloudUserToken()));
        sb.append("&host_appid=").append(UrlUtil.encode(info.getHostAppid()));
        sb.append("&host_openid=").append(UrlUtil.encode(info.getHostUserId()));
        // The host token, user type and channel are read straight from fields rather than through
        // getters.
        sb.append("&host_token=").append(UrlUtil.encode(info.hostUserToken));
        // User type and channel are appended as they are, without UrlUtil.encode.
        sb.append("&host_user_type=").append(info.hostUserType);
        sb.append("&login_channel=").append(info.loginChannel);
        try {
            // A failure to build the common parameters is logged and the url is sent without them.
            sb.append(getCommonParams(info.getPlatform(), info.getCloudUserId()));
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    protected CgTokenResponse newResponse() {
        return new CgTokenResponse();
    }
}
