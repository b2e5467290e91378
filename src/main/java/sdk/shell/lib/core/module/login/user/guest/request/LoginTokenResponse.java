package sdk.shell.lib.core.module.login.user.guest.request;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The backend's answer to a guest login: the guest's open id and uid (a new one on the first
 * login), its registration channel and whether it is new (isFirst 1). flag is the failure code.
 */
public class LoginTokenResponse extends BaseResponse {
    public int flag;
    public String openId = "";
    public String guestUid = "";
    public String regChannel = "";
    public int isFirst;
    public String pf = "";
    public String pfKey = "";

    @Override
    public void parseBody(JsonResponse body) {
        parseBase(body);
        // On a parsed body flag copies errorCode; on a failure handleFailure sets it to the
        // failure code instead.
        flag = errorCode;
        openId = body.optString("openid");
        guestUid = body.optString("guest_uid");
        regChannel = body.optString("reg_channel");
        // A missing "first" reads as 0, so the guest is taken as not new.
        isFirst = body.optInt("first");
        pf = body.optString("pf");
        pfKey = body.optString("pf_key");
    }

    @Override
    public void handleFailure(int code, String msg) {
        super.handleFailure(code, msg);
        flag = code;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * The guest uid is what this response hands out as the access token.
     */
    public String getAccessToken() {
        return guestUid;
    }
}
