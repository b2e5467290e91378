// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.openapi.WXAPIFactory. The IWXAPI it makes
// answers each request at once, as the user agreeing in WeChat: it starts the app's launcher activity
// (new task, single top) with the answer in the extras the app reads (wx_callback "onResp",
// wx_transaction, wx_errCode, wx_errStr; for sign-in wx_openId, the device's WeChat user in this app,
// and wx_code, a one-time code issued for that user; wx_share_err_code for a share). WeChat counts as
// installed when the package com.tencent.mm is. redeemCode is WeChat's server side of a sign-in: it
// tells the app's backend whom a code was issued for, once.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WXAPIFactory {
    /** The codes issued and not yet redeemed, each with the open id of the user it was issued for. */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    private WXAPIFactory() {
    }

    /** A one-time sign-in code of this device's WeChat user for the app appId (also the QR sign-in's). */
    public static String issueCode(String appId, String request) {
        String code = digest(appId + ":" + request + ":" + System.nanoTime());
        codes.put(code, userOpenId(appId));
        return code;
    }

    /** The open id of the user the code was issued for; null for a code unknown or already redeemed. */
    public static String redeemCode(String code) {
        return code == null ? null : codes.remove(code);
    }

    private static String userOpenId(String appId) {
        return digest(appId + ":user");
    }

    private static String digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "");
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WxApi(context, appId);
    }

    private static final class WxApi implements IWXAPI {
        private final Context context;
        private String appId;

        WxApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null && !appId.isEmpty();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !isWXAppInstalled()) {
                return false;
            }
            // The answer goes to the app's launcher activity here, while WeChat itself answers
            // through the app's wxapi.WXEntryActivity.
            Intent answer = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (answer == null) {
                return false;
            }
            answer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra("wx_callback", "onResp");
            answer.putExtra("wx_transaction", req.transaction);
            answer.putExtra("wx_errCode", 0);
            answer.putExtra("wx_errStr", "");
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                answer.putExtra("wx_openId", userOpenId(appId));
                // The request's state is not sent back here, though WeChat returns it in
                // SendAuth.Resp.
                answer.putExtra("wx_code", issueCode(appId, auth.scope + ":" + auth.state));
            } else if (req instanceof SendMessageToWX.Req) {
                answer.putExtra("wx_share_err_code", 0);
            }
            context.startActivity(answer);
            return true;
        }
    }
}
