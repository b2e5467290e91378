// Stand-in for Midas billing's com.tencent.midas.api.APMidasPayAPI. A payment answers on the main
// thread: MidasPayNeedLogin when the request has no openId or openKey, else unpaid (resultCode 2, user
// cancelled). Only a test's own call to setAnswer gives another answer.
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;

public final class APMidasPayAPI {
    private static final String TAG = "MidasStandIn";

    private static String env = "release";
    private static boolean logEnable;
    private static APMidasResponse answer;

    private APMidasPayAPI() {
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void setEnv(String newEnv) {
        env = newEnv;
    }

    public static void setLogCallback(Class<?> callbackClass) {
        log("log callback " + callbackClass);
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        log("init offerId=" + request.offerId + " env=" + env);
    }

    public static String getMidasPluginVersion() {
        return "stand-in-1.0";
    }

    /** For tests only: the answer of the next payments; null answers unpaid again. */
    public static void setAnswer(APMidasResponse response) {
        answer = response;
    }

    /**
     * This opens no payment screen and charges nothing, unlike Midas, whose launchPay opens its
     * payment page for the user.
     */
    public static void launchPay(Activity activity, final APMidasBaseRequest request, final IAPMidasPayCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(request.openId) || isEmpty(request.openKey)) {
                    log("pay needs login");
                    callBack.MidasPayNeedLogin();
                    return;
                }
                APMidasResponse response = answer;
                if (response == null) {
                    response = new APMidasResponse();
                    response.resultCode = 2;
                    response.resultMsg = "user cancelled";
                }
                log("pay zoneId=" + request.zoneId + " result=" + response.resultCode);
                callBack.MidasPayCallBack(response);
            }
        });
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static void log(String message) {
        if (logEnable) {
            Log.d(TAG, message);
        }
    }
}
