// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.diffdev.IDiffDevOAuth: QR sign-in on another device.
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    boolean auth(String appId, String scope, String nonce, String timestamp, String signature, OAuthListener listener);

    boolean stopAuth();

    void removeAllListeners();
}
