// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.openapi.IWXAPI (sign-in and share service).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();
}
