/*
 * Fetches the signed parameters that a QR login needs. fetchParams stores the caller's callback,
 * builds a QrParamRequest from the core app id and key, a random nonce and a seconds timestamp,
 * and sends it through RequestManager. The reply comes back to ParamResponseHandler. It reads the
 * callback through getPresenter and reports either success with the returned app id, scope, nonce,
 * timestamp and signature, or an error code and message.
 */
package b.a.a.a.c.v.e.l.qrlogin;

import sdk.base.lib.core.common.log.Logger2;
import b.a.a.a.c.v.e.l.wxrequest.QrParamRequest;
import b.a.a.a.c.v.e.l.wxrequest.QrParamResponse;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.RequestManager;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import java.security.SecureRandom;

public class QrCodeParamFetcher {
    public class ParamResponseHandler implements ResponseCallback {
        public void handleResponse(QrParamResponse qrParamResponse) {
            Logger2.info("QRCode", qrParamResponse.toString());
            // ret 0 means success; any other value takes the error branch with the response's
            // errorCode and msg.
            if (qrParamResponse.ret == 0) {
                QrCodeParamFetcher.getPresenter(QrCodeParamFetcher.this).onSuccess(qrParamResponse.appId, qrParamResponse.scope, qrParamResponse.nonce, qrParamResponse.timestamp, qrParamResponse.signature);
            } else {
                QrCodeParamFetcher.getPresenter(QrCodeParamFetcher.this).onError(qrParamResponse.errorCode, qrParamResponse.msg);
            }
        }

        @Override
        public void onResponse(Object response) {
            // The cast assumes the request hands back a QrParamResponse; any other type would
            // throw ClassCastException here.
            handleResponse((QrParamResponse) response);
        }
    }

    public interface ParamCallback {
        void onError(int code, String err);

        void onSuccess(String appId, String scope, String nonce, String time, String signature);
    }

    /**
     * Set by fetchParams before the request is sent. A second fetchParams before the first reply
     * replaces it, so both replies reach the latest callback.
     */
    public ParamCallback presenter;

    public QrCodeParamFetcher(WxQrCodePresenter presenter) {
    }

    public static ParamCallback getPresenter(QrCodeParamFetcher paramFetcher) {
        return paramFetcher.presenter;
    }

    public void fetchParams(ParamCallback presenter) {
        this.presenter = presenter;
        String appId = YsdkCore.getInstance().getAppId();
        String appKey = YsdkCore.getInstance().getAppKey();
        // nextLong may be negative, so the nonce string can start with a minus sign.
        String nonce = String.valueOf(new SecureRandom().nextLong());
        // Whole seconds since the epoch, truncated: 12345678 ms gives "12345".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        ParamResponseHandler responseHandler = new ParamResponseHandler();
        RequestManager.getInstance().send(new QrParamRequest(appId, appKey, "snsapi_userinfo,snsapi_friend,snsapi_message", nonce, time, responseHandler));
    }
}
