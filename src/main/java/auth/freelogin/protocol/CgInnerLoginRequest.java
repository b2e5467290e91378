/*
 * Builds the GET url for the cloud inner-login path from the CgInfo launch data and makes a
 * CgInnerLoginResponse for the answer, which the ResponseRequest base passes to the typed
 * callback. The info is read when getUrl runs, not in the constructor.
 */
package auth.freelogin.protocol;

import com.tencent.ysdk.shell.framework.request.ResponseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import cloud.almetro.info.CgInfo;
import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * The in-game login of a cloud launch (login mode 6): exchanges the host's proxy code for the QQ
 * account's tokens.
 */
public class CgInnerLoginRequest extends ResponseRequest<CgInnerLoginResponse> {
    public final CgInfo info;

    public CgInnerLoginRequest(CgInfo info, ResponseCallback<CgInnerLoginResponse> callback) {
        super("/auth/cloud_inner_login", callback);
        this.info = info;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder(getBaseUrl());
        sb.append("?proxy_code=").append(UrlUtil.encode(info.getProxyCode()));
        sb.append("&cloud_openid=").append(UrlUtil.encode(info.getCloudUserId()));
        sb.append("&host_appid=").append(UrlUtil.encode(info.getHostAppid()));
        try {
            // The cloud user id is passed as the open id for the common parameters; if they fail
            // to build, the error is logged and the url goes out without them.
            sb.append(getCommonParams(info.getPlatform(), info.getCloudUserId()));
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    protected CgInnerLoginResponse newResponse() {
        return new CgInnerLoginResponse();
    }
}
