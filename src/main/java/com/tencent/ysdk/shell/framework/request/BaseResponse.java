package com.tencent.ysdk.shell.framework.request;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * A parsed backend answer. ret is 0 on success; on a failed call ret and errorCode hold the
 * failure code and msg its text.
 */
public class BaseResponse {
    /**
     * Stays -1 until a body is parsed or a failure is recorded, so an untouched response never
     * reads as success.
     */
    public int ret = -1;
    public int errorCode;
    public String msg = "";

    public BaseResponse() {
    }

    public void handleSuccess(int code, JsonResponse body) {
        parseBody(body);
    }

    public void handleFailure(int code, String msg) {
        ret = code;
        errorCode = code;
        this.msg = msg;
    }

    /** Subclasses read their own fields after calling parseBase. */
    public void parseBody(JsonResponse body) {
        parseBase(body);
    }

    public void parseBase(JsonResponse body) {
        // A body without ret also gives -1, not success.
        ret = body.optInt("ret", -1);
        errorCode = body.optInt("errcode", 0);
        msg = body.optString("msg", "");
    }

    public String toString() {
        return "ret=" + ret + "&errorCode=" + errorCode + "&msg=" + msg + "&";
    }
}
