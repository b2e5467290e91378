// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.diffdev.OAuthListener: QR sign-in callbacks.
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {
    void onAuthGotQrcode(String path, byte[] png);

    void onQrcodeScanned();

    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
