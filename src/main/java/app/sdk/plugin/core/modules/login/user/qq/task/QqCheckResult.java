package app.sdk.plugin.core.modules.login.user.qq.task;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import org.json.JSONObject;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The backend's check of a QQ token: code 0 when valid (errorCode tells why not), whether this
 * is the account's first login, and the anti-addiction judgement the login carries.
 */
public class QqCheckResult extends BaseResponse {
    /**
     * Stays -1 until parseBody or handleFailure sets it.
     */
    public int code = -1;
    public int firstLogin;
    public String regChannel = "";
    public JSONObject antiAddictInfo;
    public JSONObject antiAddictExtra;

    @Override
    public void parseBody(JsonResponse body) {
        parseBase(body);
        // On success code mirrors the base ret. On failure, handleFailure puts the failure code
        // here instead.
        code = ret;
        firstLogin = body.optInt("first");
        regChannel = body.optString("reg_channel");
        antiAddictInfo = body.optJSONObject("judgeLoginData");
        antiAddictExtra = body.optJSONObject("visitorLoginData");
    }

    @Override
    public void handleFailure(int code, String msg) {
        super.handleFailure(code, msg);
        this.code = code;
    }
}
