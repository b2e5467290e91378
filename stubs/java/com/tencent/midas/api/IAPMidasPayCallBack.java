// Stand-in for Midas billing's com.tencent.midas.api.IAPMidasPayCallBack: payment result callbacks.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
