// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.diffdev.OAuthErrCode: the result of a QR sign-in.
package com.tencent.mm.opensdk.diffdev;

/**
 * Only two codes are defined here; the OpenSDK enum also has others, such as
 * WechatAuth_Err_Timeout.
 */
public enum OAuthErrCode {
    WechatAuth_Err_OK(0),
    WechatAuth_Err_Cancel(-2);

    private final int code;

    OAuthErrCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
