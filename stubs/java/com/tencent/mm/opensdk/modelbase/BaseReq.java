// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseReq: a request sent through IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
