/*
 * Pays through the store app over the sandbox pipe. launchPay copies the Midas request fields and
 * the uin and token last saved in SandboxConfig into a Bundle. It sends them under MSG_PAY with a
 * main-looper Handler as the reply target. The Handler turns each reply into an APMidasResponse
 * for the caller's callback on the main thread. When the send fails, the callback instead runs at
 * once, on the calling thread.
 */
package ysdk.shell.core.lib.module.sandbox;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import ysdk.shell.core.lib.module.sandbox.pipe.PipeConnection;

/**
 * Pays in the sandbox: the store app takes the payment over the pipe, with the sandbox user and
 * token, and answers with a Midas-style result that goes to the callback on the main thread.
 * Without the pipe the payment fails (resultCode -1).
 */
public class SandboxPay {
    public static final int MSG_PAY = 2;

    /**
     * An eagerly built singleton with no fields of its own, so calls do not share any state here.
     */
    private static final SandboxPay instance = new SandboxPay();

    public static SandboxPay getInstance() {
        return instance;
    }

    public void launchPay(APMidasBaseRequest request, final IAPMidasPayCallBack callBack) {
        Bundle data = new Bundle();
        data.putString("uin", SandboxConfig.getUin());
        data.putString("token", SandboxConfig.getToken());
        data.putString("offerId", request.offerId);
        data.putString("openId", request.openId);
        data.putString("openKey", request.openKey);
        data.putString("sessionId", request.sessionId);
        data.putString("sessionType", request.sessionType);
        data.putString("pf", request.pf);
        data.putString("pfKey", request.pfKey);
        data.putString("zoneId", request.zoneId);
        data.putString("saveValue", request.saveValue);
        data.putBoolean("isCanChange", request.isCanChange);
        data.putByteArray("resData", request.resData);
        // Only goods requests add tokenType, prodcutId and goodsTokenUrl; for any other request
        // these keys are absent from the Bundle.
        if (request instanceof APMidasGoodsRequest) {
            APMidasGoodsRequest goods = (APMidasGoodsRequest) request;
            data.putInt("tokenType", goods.tokenType);
            data.putString("prodcutId", goods.prodcutId);
            data.putString("goodsTokenUrl", goods.goodsTokenUrl);
        }
        Handler reply = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle answer = msg.getData();
                APMidasResponse response = new APMidasResponse();
                // Keys missing from the reply fall back to resultCode and payState -1, realSaveNum
                // 0 and an empty message. An empty reply therefore carries the same resultCode -1
                // as a failed send.
                response.resultCode = answer.getInt("resultCode", -1);
                response.resultMsg = answer.getString("resultMsg", "");
                response.payState = answer.getInt("payState", -1);
                response.realSaveNum = answer.getInt("realSaveNum", 0);
                callBack.MidasPayCallBack(response);
            }
        };
        if (!PipeConnection.send(MSG_PAY, data, reply)) {
            APMidasResponse response = new APMidasResponse();
            response.resultCode = -1;
            response.resultMsg = "sandbox pipe not connected";
            callBack.MidasPayCallBack(response);
        }
    }
}
