/*
 * Receives pay results as PayRet through OnPayNotify.
 */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
