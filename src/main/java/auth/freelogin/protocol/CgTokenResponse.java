package auth.freelogin.protocol;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The backend's answer to CgTokenRequest: on ret 0, extra (the pf) and payload (the pf_key) of
 * the cloud session; otherwise errCode and errMsg.
 */
public class CgTokenResponse extends BaseResponse {
    public int errCode;
    public String errMsg = "";
    public String extra = "";
    public String payload = "";

    @Override
    public void parseBody(JsonResponse body) {
        parseBase(body);
        // Copied into errCode and errMsg so that a parsed body and a failed request report through
        // the same two fields.
        errCode = errorCode;
        errMsg = msg;
        extra = body.optString("extra", "");
        payload = body.optString("payload", "");
    }

    @Override
    public void handleFailure(int code, String msg) {
        super.handleFailure(code, msg);
        // On failure, extra and payload keep what they held, which is empty unless a body was
        // parsed.
        errCode = code;
        errMsg = msg;
    }
}
