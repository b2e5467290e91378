/*
 * Sends the QQ access token to the profile path, then wraps either outcome in a QqUserInfoResult
 * and passes it to the callback. On success the parsed person, if there is one, goes into
 * UserInfoStore before the callback runs, so code reacting to the callback already finds it
 * stored.
 */
package app.sdk.plugin.core.modules.login.user.qq.task;

import app.modules.login.user.wx.store.UserInfoStore;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Asks the backend for the QQ user's profile; the callback gets a QqUserInfoResult. A profile
 * received is kept as the stored person that later queries fall back on.
 */
public class QqUserInfoTask extends BaseRequest {
    private final String openId;
    private final String accessToken;
    private final ResponseCallback callback;

    public QqUserInfoTask(String openId, String accessToken, ResponseCallback callback) {
        super("/relation/qq_userinfo");
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        // Only the access token is the task's own parameter; the open id travels inside the common
        // parameters.
        StringBuilder sb = new StringBuilder(getBaseUrl()).append("?access_token=").append(UrlUtil.encode(accessToken));
        try {
            sb.append(getCommonParams(ePlatform.QQ, openId));
        } catch (Exception e) {
            Logger2.error("YSDK_USER_QQ", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(int code, JsonResponse body) {
        QqUserInfoResult result = new QqUserInfoResult();
        result.handleSuccess(code, body);
        // A null person means a failed code or a body without a nickname; nothing is saved then
        // and the store is left alone.
        if (result.person != null) {
            UserInfoStore.save(result.person);
        }
        callback.onResponse(result);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onFailure(int code, String msg) {
        // A failure still yields a result carrying the failure code, so the callback is called
        // once on either path.
        QqUserInfoResult result = new QqUserInfoResult();
        result.handleFailure(code, msg);
        callback.onResponse(result);
    }
}
