/*
 * Builds the GET url that sends a QQ login's tokens to the backend's token-check path and makes a
 * fresh QqCheckResult for the answer, which the ResponseRequest base hands to the callback. The
 * url is put together only when getUrl runs, so setRetryCount must be called before the request
 * goes out for its count to show in the url.
 */
package app.sdk.plugin.core.modules.login.user.qq.task;

import app.sdk.plugin.core.modules.login.user.qq.QqLoginRet;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.ResponseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Has the backend check a QQ login's tokens; the callback gets a QqCheckResult.
 */
public class QqTokenCheckTask extends ResponseRequest<QqCheckResult> {
    private final int loginType;
    private final QqLoginRet loginRet;
    /**
     * Zero until setRetryCount is called; sent as the retry parameter.
     */
    private int retryCount;

    public QqTokenCheckTask(int loginType, QqLoginRet loginRet, ResponseCallback callback) {
        super("/auth/qq_check_token", callback);
        this.loginType = loginType;
        this.loginRet = loginRet;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder(getBaseUrl()).append("?login_type=").append(loginType)
                .append("&retry=").append(retryCount)
                .append("&access_token=").append(UrlUtil.encode(loginRet.accessToken))
                .append("&pay_token=").append(UrlUtil.encode(loginRet.payToken))
                .append("&pf_key=").append(UrlUtil.encode(loginRet.pf_key));
        try {
            // The common parameters follow the task's own ones; if building them throws, the error
            // is only logged and the url goes out without them.
            sb.append(getCommonParams(ePlatform.QQ, loginRet.open_id));
        } catch (Exception e) {
            Logger2.error("YSDK_USER_QQ", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    protected QqCheckResult newResponse() {
        return new QqCheckResult();
    }
}
