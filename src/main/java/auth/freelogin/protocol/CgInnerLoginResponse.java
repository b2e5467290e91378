package auth.freelogin.protocol;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import app.sdk.plugin.core.modules.login.user.qq.QqLoginRet;
import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The backend's answer to CgInnerLoginRequest: the QQ account the host's proxy code stands for,
 * with its tokens and their lifetime in seconds.
 */
public class CgInnerLoginResponse extends BaseResponse {
    public String openId = "";
    public String accessToken = "";
    public String payToken = "";
    public long expiresIn;
    public String pf = "";
    public String pfKey = "";

    @Override
    public void parseBody(JsonResponse body) {
        parseBase(body);
        openId = body.optString("openid", "");
        accessToken = body.optString("access_token", "");
        payToken = body.optString("pay_token", "");
        // A missing expires_in gives 0, which makes both tokens expire at creation time.
        expiresIn = body.optLong("expires_in", 0);
        pf = body.optString("pf", "");
        pfKey = body.optString("pf_key", "");
    }

    /**
     * The QQ record of this answer; a failed answer gives a record with ret 1 and the error.
     */
    public QqLoginRet toQqLoginRet() {
        QqLoginRet loginRet = new QqLoginRet();
        loginRet.platform = 1;
        // Any nonzero ret becomes 1. The detail travels in flag, taken from errorCode, and in msg.
        loginRet.ret = ret == 0 ? 0 : 1;
        loginRet.flag = errorCode;
        loginRet.msg = msg;
        loginRet.open_id = openId;
        loginRet.accessToken = accessToken;
        loginRet.payToken = payToken;
        loginRet.create_timestamp = System.currentTimeMillis();
        // Expiry is in seconds while create_timestamp is in milliseconds. For example,
        // create_timestamp 5000000 and expires_in 7200 give 5000 + 7200 = 12200.
        loginRet.accessTokenExpire = loginRet.create_timestamp / 1000 + expiresIn;
        // The answer carries a single lifetime, so the pay token gets the same expiry as the
        // access token.
        loginRet.payTokenExpire = loginRet.accessTokenExpire;
        loginRet.pf = pf;
        loginRet.pf_key = pfKey;
        return loginRet;
    }
}
