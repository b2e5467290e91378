/*
 * Listens for the local after-pay broadcast and, for each one, sends a LoginRequest for the
 * current user, marked as after-pay or after-pay-failed and carrying the pay error code. The items
 * of a successful response are posted to a Handler on the SDK core looper, which swaps them into
 * pendingMessages and hands every item to the MsgBoxController's listener. The constructor
 * registers the receiver, so creating an instance is enough to start listening.
 */
package sdk.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import sdk.base.lib.core.common.log.Logger2;
import app.broadcast.BroadcastHelper;
import app.msgbox.impl.MsgBoxController;
import app.msgbox.impl.net.LoginRequest;
import app.msgbox.impl.net.LoginResponse;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import app.user.LoginManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.RequestManager;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 支付后收到消息推送 支付场景 pay_scene 字段为 afterPay
 */
public class PayResultReceiver extends BroadcastReceiver {

    /**
     * Its listener receives every dispatched MsgItem, so it and its listener must be non-null by
     * the time a successful response arrives.
     */
    public MsgBoxController callback;
    /**
     * In the shown code only MessageHandler writes this, so it holds the items of the latest
     * successful response, replaced rather than merged.
     */
    public HashMap pendingMessages = new HashMap();

    public Handler handler = null;

    /**
     * This handler moves dispatch onto the SDK core looper 0, so onMessage runs there and not
     * on the response callback's thread.
     */
    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 4) {
                pendingMessages = (HashMap) msg.obj;
                dispatchPendingMessages();
            }
        }
    }

    public PayResultReceiver(MsgBoxController callback) {
        super();
        this.callback = callback;
        // The handler is created before the receiver is registered, so it is non-null by the time
        // any response callback posts to it.
        Looper looper = YsdkCore.getInstance().getLooper(0);
        handler = new MessageHandler(looper);
        registerAfterPayReceiver();
    }

    public void registerAfterPayReceiver() {
        Logger2.info("DataSourceAfterPay", "registerInnerAfterPayBroadcast");
        IntentFilter filter = new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
        final Context appContext = YsdkCore.getInstance().getContext();
        BroadcastHelper.getInstance(appContext).registerReceiver(PayResultReceiver.this, filter);
    }

    /**
     * 上报消息推送的响应内容
     *
     * @param rsp
     */
    public final void reportPushResponse(LoginResponse rsp) {
        // The raw response JSON is the only extra field of the report event, which also carries
        // the login's ret, platform and open_id.
        String msgJson = rsp.getJson();
        Map<String, String> msgpush_response = new HashMap<>();
        msgpush_response.put("msg_push_json", msgJson);
        UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRet();
        ErrorReporter.reportEvent("YSDK_MSG_PUSH_RESPONSE", userLoginRet.ret, "", userLoginRet.platform, userLoginRet.open_id, msgpush_response, System.currentTimeMillis(), true, ReportPolicy.Default, "");
    }

    public void dispatchPendingMessages() {
        // Keys are not used; each value is cast to MsgItem and passed on in the map's iteration
        // order.
        for (Map.Entry entry : ((Set<Map.Entry>) pendingMessages.entrySet())) {
            MsgItem item = (MsgItem) entry.getValue();
            callback.listener.onMessage(item);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
        // Guest logins send the pay token; every other platform sends the access token.
        String accessToken = ePlatform.Guest.val() == loginRet.platform ? loginRet.getPayToken() : loginRet.getAccessToken();
        LoginRequest.RequestType type = LoginRequest.RequestType.afterpay;
        String scene = intent.getStringExtra("pay_scene");
        // The isEmpty check covers a missing extra, so only the exact scene "afterPayFailed"
        // switches the type; any other or absent scene stays afterpay.
        if (!TextUtils.isEmpty(scene) && scene.equals("afterPayFailed")) {
            type = LoginRequest.RequestType.afterpayFailed;
        }
        String errCode = intent.getStringExtra("pay_errorcode");
        LoginRequest paySceneLoginRequest = new LoginRequest(type, ePlatform.getEnum(loginRet.platform),
                loginRet.open_id, accessToken, "",
                new ResponseCallback<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse rsp) {
                        // Every response is reported first, whether it succeeded or not.
                        reportPushResponse(rsp);
                        if (rsp.ret == 0) {
                            // Each successful response's map travels with its own message and
                            // replaces the whole pending map when that message is handled.
                            handler.sendMessage(handler.obtainMessage(4, rsp.msgItems));
                        } else {
                            Logger2.warn("YSDK MSGBOX", "get bad response");
                        }
                    }
                }
        );
        // A missing pay_errorcode extra leaves errCode null, which is passed to the request as it
        // is.
        paySceneLoginRequest.setErrorCode(errCode);
        RequestManager.getInstance().send(paySceneLoginRequest);
    }
}
