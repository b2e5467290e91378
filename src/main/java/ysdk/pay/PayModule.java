/*
 * Runs in-game payments: the public entry points check the pay switch, pack each request into a
 * Message and send it to a Handler on a worker looper, so SDK init, payment launch and result
 * delivery all run in order on that one thread. onCreate must run first, because it creates that
 * handler, sets the Midas environment and registers a login listener that queues the Midas init
 * after a successful login. A recharge or goods purchase reads the current login record, checks
 * the cloud-play environment, fills a Midas request and launches either the sandbox pay or the
 * real Midas pay UI with a PayCallback. PayCallback turns the Midas response into a PayRet, posts
 * it back through the handler to the game's PayListener, sends a local after-pay broadcast and
 * reports the outcome.
 */
package ysdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.broadcast.BroadcastHelper;
import ysdk.shell.core.lib.base.crypto.Signer;
import sdk.base.lib.core.common.log.Logger2;
import app.base.util.StringUtils;
import app.modules.ModuleBase;
import app.modules.antiaddict.AntiAddictManager;
import app.prileria.login.PrileRiaManager;
import app.msgbox.MsgBoxManager;
import ysdk.shell.core.lib.module.pay.PayApi;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import ysdk.shell.core.lib.module.report.ReportState;
import ysdk.shell.core.lib.module.sandbox.SandboxConfig;
import ysdk.shell.core.lib.module.sandbox.SandboxPay;
import ysdk.shell.core.lib.module.sandbox.pipe.PipeConnection;
import ysdk.shell.core.lib.module.sandbox.query.QueryRequest;
import ysdk.shell.core.lib.module.sandbox.query.QueryResponse;
import app.cloud.login.LoginListener;
import app.user.LoginManager;
import app.login.user.CloudPlatforms;
import auth.freelogin.FreeLoginManager;
import cloud.almetro.info.CgInfo;
import cloud.almetro.info.CgLoginModes;
import cloud.almetro.info.CgYybInfo;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.MidasLogCallbackImpl;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.debug.DebugTools;
import com.tencent.ysdk.shell.framework.task.TaskCallback;
import com.tencent.ysdk.shell.framework.task.TaskManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 支付模块 YSDK_PAY
 * 分为登录回调-初始化 和 调用支付
 */
public class PayModule extends ModuleBase implements PayApi {
    /**
     * Worker-thread handler that every post method sends to; it stays null until onCreate creates
     * it, so no request or login notification may be posted before onCreate has run.
     */
    public Handler handler = null;
    private static final String TAG = "YSDK_PAY";
    /**
     * Pay switch read by checkPayEnabled; it starts as true and changes only through
     * setPayEnabled.
     */
    public boolean payEnabled = true;
    /**
     * Message box shown when a pay call is refused because payEnabled is false; null means the
     * refusal is only reported and nothing is shown.
     */
    public MsgItem disableMsgItem = null;

    public PayModule() {
        moduleName = "pay";
    }

    /**
     * Builds the signed goods query for an SDK-side order. In sandbox mode the serverProductId
     * argument is ignored and SandboxConfig's default product id is signed instead.
     */
    @Override
    public String getProductId(boolean isCanChange, PayItem payParams, String serverProductId, String metaData) {
        Logger2.info(TAG, "buyGoods getPayProductId");
        return buildGoodsQuery(isCanChange, payParams, SandboxConfig.isSandbox() ? SandboxConfig.getDefaultProductId() : serverProductId, metaData);
    }

    /*
        生成buyGoods支付所用的ProductID：参数排序拼接后签名，再拼成查询串
     */
    public final String buildGoodsQuery(boolean isCanChange, PayItem payParams, String serverProductId, String metaData) {
        // Raw HashMap, so buildQueryString emits the keys in hash iteration order rather than in
        // the order of the put calls below.
        HashMap hashParams = new HashMap();
        int unitPrice = payParams.price;//商品单价
        String payItem = "";
        int appMode = 1;
        String productName = payParams.name;//商品名称
        String productDesc = payParams.desc;//商品说明信息
        String productCount = String.valueOf(payParams.num);//购买商品的份数
        // An empty count falls back to "1" and forces appMode 2. Otherwise appMode is 2 when the
        // amount may be changed and 1 when it is fixed.
        if (productCount.length() <= 0) {
            productCount = "1";
            appMode = 2;
        } else {
            if (isCanChange) {
                appMode = 2;
            } else {
                appMode = 1;
            }
        }

        // Format is id*price*count; for example, id "g1", price 10 and num 3 give "g1*10*3".
        payItem = payParams.id
                + "*" + unitPrice
                + "*" + productCount;

        String goodsMeta = productName + "*" + productDesc;
        // 排序
        String[] items = {payItem, String.valueOf(appMode), goodsMeta, metaData, serverProductId};
        Arrays.sort(items);
        // 拼接
        StringBuffer paramStrBuf = new StringBuffer();
        for (String item : items) {
            paramStrBuf.append(item);
        }
        // 签名
        Signer signer = new Signer();
        // The signature covers the sorted, concatenated text. For example, appMode "1" sorts
        // before "g1*10*3", so the signed text begins "1g1*10*3".
        String sig = signer.sign(paramStrBuf.toString());
        hashParams.put("payitem", payItem);
        hashParams.put("appmode", String.valueOf(appMode));
        hashParams.put("goodsmeta", goodsMeta);
        hashParams.put("app_metadata", metaData);
        hashParams.put("sig", sig);
        // The result looks like
        // "payitem=g1*10*3&appmode=1&goodsmeta=Name*Desc&app_metadata=...&sig=...", with the keys
        // in HashMap order.
        return buildQueryString(hashParams);
    }

    /**
     * 拼成 key=value&key=value 形式
     */
    public final String buildQueryString(HashMap map) {
        // Appends key=value& for each entry and then drops the last '&'. Keys and values are
        // appended as they are, with no encoding, and each must be a String or the cast throws
        // ClassCastException.
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            buffer.append((String) entry.getKey());
            buffer.append("=");
            buffer.append((String) entry.getValue());
            buffer.append("&");
        }
        // An empty map leaves the buffer empty, so the guard skips the delete and the method
        // returns "".
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    @Override
    public void onCreate() {
        // The base setup runs before the handler and the Midas environment are configured.
        super.onCreate();
        // Every step sits in a single try. An exception is only printed, and the steps after it
        // are skipped, so handler can stay null if the looper lookup or handler creation fails.
        try {
            // 工作线程
            Looper looper = YsdkCore.getInstance().getLooper(0);
            // Binding to looper 0 puts all MsgID work (init, recharge, buy goods and result
            // delivery) on one thread in the order it was posted.
            handler = new PayModule.MessageHandler(looper);
            // 监听登录
            LoginManager.addLoginListener(new LoginNotifyListener());
            //设置环境
            String env = "";
            // YsdkCore's sandbox flag chooses the Midas environment: "test" with Midas logging on,
            // or "release" with logging off.
            boolean isSandbox = YsdkCore.getInstance().isSandbox();
            if (isSandbox) {
                Logger2.info(TAG, "YSDK Pay init to test");
                APMidasPayAPI.setLogEnable(true);
                env = "test";
            } else {
                Logger2.info(TAG, "YSDK Pay init to release");
                APMidasPayAPI.setLogEnable(false);
                env = "release";
            }
            APMidasPayAPI.setEnv(env);
            /* 设置log回调 */
            APMidasPayAPI.setLogCallback(MidasLogCallbackImpl.class);

            // This check uses SandboxConfig's flag, not YsdkCore's flag from above. In
            // SandboxConfig sandbox mode it binds PipeConnection to a pipe service in another
            // package with BIND_AUTO_CREATE, so the service is created if it is not running.
            if (SandboxConfig.isSandbox()) {
                Intent intent = new Intent();
                intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
                intent.setPackage("com.tencent.android.qqdownloader");
                YsdkCore.getInstance().getContext().bindService(intent, PipeConnection.getConnection(), Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        // PayStartup is prepared before it is started, in that order, on each onStart.
        PayStartup.prepare();
        PayStartup.start();
    }

    /**
     * 登录回调监听器
     */
    public class LoginNotifyListener implements LoginListener {

        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {

            // Only a login with ret 0 and flag 0 queues the Midas init. A null result or a failed
            // login is ignored. Posting moves the init off the login callback thread onto the pay
            // worker thread.
            if (loginRet != null && loginRet.ret == 0 && loginRet.flag == 0) {// 登录成功
                Logger2.info(TAG, "PayModule init start");

                // 初始化支付SDK
                Message msg = Message.obtain(handler, MsgID.msg_init_midassdk, loginRet);
                handler.sendMessage(msg);

                Logger2.info(TAG, "PayModule init end");
            }

        }
    }

    /**
     * Result of checkCloudPayEnv. Code 0 lets the payment continue; any other code is shown in the
     * no-pay box and becomes the PayRet flag.
     */
    public static class CheckResult {
        public int code;
        public String message;

        public CheckResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Always returns true, so checkPayEnabled depends only on payEnabled.
     */
    public final boolean isPayAvailable() {
        return true;
    }

    /**
     * When pay is disabled, this reports YSDK_Pay_Disable, shows disableMsgItem if one is
     * registered, and returns false. The callers then return without calling their PayListener.
     */
    public final boolean checkPayEnabled() {
        if (!isPayAvailable()) {
            return false;
        }
        if (!payEnabled) {
            reportPayStatus("YSDK_Pay_Disable", -1, "Pay is disable by Server", null, System.currentTimeMillis());

            if (disableMsgItem != null) {
                // 全局注册过提示框 执行这个提示框
                MsgBoxManager.getInstance().showMsgBoxObj(disableMsgItem);
            }
        }
        return payEnabled;
    }

    /*
    支付功能增加诊断 检查配置中的支付类是否存在，上报存在的类名。
     */
    public final void checkPayClasses() {
        // Diagnostic run after the Midas init. It reads the comma-separated class names under
        // YSDK_PAY_LIST and reports the ones that load.
        Logger2.info(TAG, "doctor");
        String payClasses = "";
        String value = ConfigReader.getString("YSDK_PAY_LIST", "");
        if (StringUtils.isEmpty(value)) {
            Logger2.debug("value is null");
            return;
        }
        // The split does not trim, so an entry such as " a.b.Foo" with a leading space fails to
        // load and is skipped.
        String[] clazzs = value.split(",");
        if (clazzs != null && clazzs.length > 0) {
            for (String clazz : clazzs) {
                Class cls = null;
                try {
                    // Class.forName also initialises the class. A name that cannot be loaded
                    // throws, the exception is printed, and cls stays null.
                    cls = Class.forName(clazz);
                } catch (Exception e) {
                    // 类不存在 会抛出 ClassNotFoundException
                    e.printStackTrace();
                }
                if (cls != null) {
                    // 取支付类的简单类名
                    payClasses += clazz.substring(clazz.lastIndexOf(".") + 1) + "_";
                }
            }
        }
        // 字符串是空
        if (StringUtils.isEmpty(payClasses)) {
            Logger2.debug("result is null");
        } else {
            // Reported under YSDK_Pay_Init with code 0, and only when at least one listed class
            // was found.
            Map<String, String> map = new HashMap<String, String>();
            map.put("payInfo", payClasses);
            reportPayStatus(
                    "YSDK_Pay_Init",
                    0,
                    "pay doctor bad",
                    map,
                    System.currentTimeMillis());
        }

    }

    /*
     支付消息分发
     支付的请求，进入队列后调用不同的方法
     */
    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case checks the type of msg.obj before casting, and reports YSDK_Pay_Error on a
            // mismatch instead of throwing. A what value outside the four ids is ignored.
            switch (msg.what) {
                case MsgID.msg_init_midassdk: // 初始化米大师支付
                    if (msg.obj instanceof UserLoginRet) {
                        // Runs the Midas init on this worker thread with the login record carried
                        // by the message.
                        initPayModule((UserLoginRet) msg.obj);
                    } else {
                        Logger2.warn(TAG, "initPayAsync is bad , not instanceof UserLoginRet");
                        reportPayStatus(
                                "YSDK_Pay_Error",
                                -1,
                                "initPayAsync is bad",
                                null,
                                System.currentTimeMillis());
                    }
                    break;
                case MsgID.msg_notify_result: // 通知支付结果
                    if (msg.obj instanceof PayNotifyMessage) {
                        PayNotifyMessage notifyMsg = (PayNotifyMessage) msg.obj;
                        // Delivers a result that postPayResult queued, so game listeners are
                        // called on this thread.
                        notifyPayListener(notifyMsg.listener, notifyMsg.ret);
                    } else {
                        Logger2.warn(TAG, "NotifyPayPara is bad , not instanceof NotifyPayPara");
                        reportPayStatus(
                                "YSDK_Pay_Error",
                                -1,
                                "NotifyPayPara is bad",
                                null,
                                System.currentTimeMillis());
                    }
                    break;
                case MsgID.msg_recharge: // 充值
                    if (msg.obj instanceof RechargeMessage) {
                        RechargeMessage rechargeMsg = (RechargeMessage) msg.obj;
                        // Unpacks every field that postRechargeMessage stored and runs the
                        // recharge here.
                        rechargeAsync(rechargeMsg.zoneId, rechargeMsg.saveValue, rechargeMsg.isCanChange, rechargeMsg.resData, rechargeMsg.ysdkExtInfo, rechargeMsg.listener);
                    } else {
                        Logger2.warn(TAG, "RechargePara is bad , not instanceof RechargePara");
                        reportPayStatus(
                                "YSDK_Pay_Error",
                                -1,
                                "RechargePara is bad",
                                null,
                                System.currentTimeMillis());
                    }
                    break;
                case MsgID.msg_buygoods: // 购买道具
                    if (msg.obj instanceof BuyGoodsMessage) {
                        BuyGoodsMessage buyGoodsPara = (BuyGoodsMessage) msg.obj;
                        // Runs the goods purchase with the parameters and listener queued by
                        // postBuyGoods.
                        buyGoodsAsync(buyGoodsPara.para, buyGoodsPara.listener);
                    } else {
                        Logger2.warn(TAG, "BuyGoodsPara is bad , not instanceof BuyGoodsPara");
                        reportPayStatus(
                                "YSDK_Pay_Error",
                                -1,
                                "BuyGoodsPara is bad",
                                null,
                                System.currentTimeMillis());
                    }
                    break;

            }
        }
    }

    /**
     * 初始化支付sdk，异步调用
     */
    public final void initPayModule(UserLoginRet loginRet) {

        // A missing activity is only logged, and the init still goes ahead with whatever
        // getActivity returns, which may be null.
        Logger2.info(TAG, "PayModule init async start");
        if (YsdkCore.getInstance().getActivity() != null) {
            Logger2.info(TAG, "Activity:" + YsdkCore.getInstance().getActivity().toString());
        } else {
            Logger2.warn(TAG, "init Pay Activity maybe wrong");
        }

        DebugTools.logInitStart();

        // 初始化请求对象
        APMidasGameRequest initRequest = new APMidasGameRequest();
        // The session fields are filled before init so that Midas receives the offer id, open id,
        // token and pf of the login that triggered it.
        fillRequestSession(loginRet, initRequest);
        // 初始化支付sdk
        APMidasPayAPI.init(YsdkCore.getInstance().getActivity(), initRequest);

        // The class check runs only after APMidasPayAPI.init has returned.
        Logger2.info(TAG, "Midas version:" + APMidasPayAPI.getMidasPluginVersion());
        // 检查支付类
        checkPayClasses();

        Logger2.info(TAG, "PayModule init async end");
    }

    /**
     * Adds offerid, buyType and loginIsVisitor, then sends the event with the platform and open_id
     * of the current login record, so a login record must exist. When a map is given, extras is
     * that same map and the caller's map gains these keys. A failure while adding the keys is only
     * printed, and the report is still sent.
     */
    public final void reportPayStatus(String event,
                                 int errorCode,
                                 String detail,
                                 Map map,
                                 long timestamp) {
        UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
        Map extras = new HashMap();
        if (map != null) {
            extras = map;
        }
        try {
            extras.put("offerid", YsdkCore.getInstance().getOfferId());
            extras.put("buyType", ReportState.getBuyType());
            extras.put("loginIsVisitor", AntiAddictManager.getInstance().isVisitor() ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ErrorReporter.reportEvent(
                event,
                errorCode,
                detail,
                loginRet.platform,
                loginRet.open_id,
                extras,
                timestamp,
                true
        );
    }

    /**
     * Puts offerid and buyType into the given map, or into a new one when params is null, and
     * returns that same map. Unlike reportPayStatus it does not add the visitor flag.
     */
    public final Map addCommonParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }
        try {
            params.put("offerid", YsdkCore.getInstance().getOfferId());
            params.put("buyType", ReportState.getBuyType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Sends the pay event at once, with the common keys added to map.
     */
    public final void reportPayEvent(int errorCode, String detail, Map map, long timestamp, ReportPolicy policy, String eventType) {
        ErrorReporter.reportPayEvent(errorCode, detail, addCommonParams(map), timestamp, policy, eventType);
    }

    /**
     * Same as reportPayEvent but goes through the reporter's deferred path. The recharge flow uses
     * this one.
     */
    public final void reportPayEventDeferred(int errCode, String detail, Map map, long timestamp, ReportPolicy policy, String eventType) {
        ErrorReporter.reportPayEventDeferred(errCode, detail, addCommonParams(map), timestamp, policy, eventType);
    }

    /**
     * 沙箱环境下，获取token配置后回调
     */
    public final void fetchConfigThen(ResultCallback callback) {
        // Outside sandbox mode this returns without ever calling the callback, so callers use it
        // only under SandboxConfig.isSandbox().
        if (!SandboxConfig.isSandbox()) {
            return;
        }
        // The query runs asynchronously through TaskManager. When the response has an empty token
        // or uin, nothing is saved and the callback never runs, so the pending pay request is
        // dropped without notifying its listener.
        QueryRequest task = new QueryRequest(new TaskCallback<QueryResponse>() {
            @Override
            public void onResult(QueryResponse response) {
                // 设置token
                if (TextUtils.isEmpty(response.token) || TextUtils.isEmpty(response.uin)) {
                    return;
                }
                // The uin and token are saved before the callback runs, so work started in onReady
                // can read them from SandboxConfig.
                SandboxConfig.saveUin(response.uin);
                SandboxConfig.saveToken(response.token);
                if (callback != null) {
                    callback.onReady(response.token);
                }
            }
        });
        TaskManager.getInstance().submit(task);
    }

    /**
     * Runs on the handler thread. Exceptions thrown by the game's listener are caught and printed,
     * so they do not escape handleMessage on the worker looper.
     */
    public final void notifyPayListener(PayListener listener, PayRet ret) {
        Logger2.info(TAG, "notifyPayAsync: " + ret.toString());
        Logger2.info("YSDK_DOCTOR", "OK-notifyPayAsync");
        if (listener != null) {
            try {
                listener.OnPayNotify(ret);
                Logger2.info(TAG, " listener.OnPayNotify");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger2.error("YSDK_DOCTOR", "ERROR-listener is null");
        }
    }

    /**
     * Hops to the worker thread instead of calling the listener directly, so results reach
     * listeners in the order they were posted, after any pay work queued before them.
     */
    public final void postPayResult(PayListener listener, PayRet ret) {
        Logger2.info(TAG, "notifyPay start");
        PayNotifyMessage payNotifyMessage = new PayNotifyMessage();
        payNotifyMessage.listener = listener;
        payNotifyMessage.ret = ret;
        Message msg = Message.obtain(handler, MsgID.msg_notify_result, payNotifyMessage);
        handler.sendMessage(msg);
    }

    public class PayNotifyMessage {
        public PayListener listener = null;
        public PayRet ret = null;
    }

    /**
     * 获取token后的回调
     */
    public interface ResultCallback {
        /**
         * Receives the sandbox token that fetchConfigThen has just saved in SandboxConfig.
         */
        void onReady(String token);
    }

    /**
     * Ids must stay unique because handleMessage switches on them.
     */
    private class MsgID {
        public final static int msg_init_midassdk = 1;
        public final static int msg_recharge = 3;
        public final static int msg_notify_result = 2;
        public final static int msg_buygoods = 4;
    }

    /**
     * 申请支付的响应
     */
    public class PayCallback implements IAPMidasPayCallBack {
        /**
         * Copied into ysdkExtInfo of every PayRet this callback builds, so the game gets back the
         * ext string it passed in.
         */
        public String extInfo = "";
        /**
         * 外部设置的监听类
         */
        public PayListener listener;

        public PayCallback(String ysdkExtInfo, PayListener listener) {
            this.listener = listener;
            this.extInfo = ysdkExtInfo;
        }

        /*
        调用支付界面的回调
        根据resultCode判断是否支付成功
         */
        @Override
        public void MidasPayCallBack(APMidasResponse apMidasResponse) {

            // Reads platform from the current login record. It then maps the Midas response to
            // ret, flag and msg, posts the PayRet, and reports it twice: through reportPayResult
            // and as a named status event.
            Logger2.info(TAG, "response");
            PayRet ret = new PayRet();
            UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRet();
            ret.platform = userLoginRet.platform;
            String payErrorCode = "";
            // A null response gives ret 1, flag -1 and payErrorCode "-2", sends no broadcast, and
            // leaves the channel and state fields at their PayRet defaults.
            if (apMidasResponse == null) {
                Logger2.error("APMidasResponse is null");
                ret.ret = 1;
                ret.flag = -1;
                ret.msg = "APMidasResponse is null";
                payErrorCode = String.valueOf(-2);
            } else {
                Logger2.info(TAG, "APMidasResponse" + "\n"
                        + "resultCode = " + apMidasResponse.resultCode + "\n"
                        + "payChannel = " + apMidasResponse.payChannel + "\n"
                        + "payState = " + apMidasResponse.payState + "\n"
                        + "providerState = " + apMidasResponse.provideState + "\n"
                        + "savetype = " + apMidasResponse.extendInfo);
                payErrorCode = String.valueOf(apMidasResponse.resultCode);
                // resultCode 0 is the only success: ret 0, flag 0, and the Midas message is passed
                // through.
                if (apMidasResponse.resultCode == 0) { // 支付成功
                    ret.ret = 0;
                    ret.flag = 0;
                    ret.msg = apMidasResponse.resultMsg;
                    // 支付后发送本地广播
                    try{
                        // Broadcast with pay_scene afterPay. A failure here is reported, not
                        // rethrown, so the listener is still notified below.
                        Intent intent = new Intent();
                        intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
                        intent.putExtra("pay_scene", "afterPay");
                        intent.putExtra("pay_errorcode", String.valueOf(apMidasResponse.resultCode));
                        BroadcastHelper.getInstance(YsdkCore.getInstance().getContext()).send(intent);
                    } catch (Exception e){
                        ErrorReporter.reportException(null, e);
                    }
                } else {
                    ret.ret = 1;
                    // Maps resultCode 2 to flag 4001 and 3 to 4002, and passes any other code
                    // through unchanged. For example, resultCode 2 with message "cancel" gives
                    // flag 4001 and msg "cancel;code:2".
                    if (2 == apMidasResponse.resultCode) {
                        ret.flag = 4001; // 用户取消
                    } else if (3 == apMidasResponse.resultCode) {
                        ret.flag = 4002; // 参数错误
                    } else {
                        ret.flag = apMidasResponse.resultCode; // 其他错误
                    }
                    ret.msg = apMidasResponse.resultMsg + ";code:" + apMidasResponse.resultCode;
                    // 支付失败后发送本地广播
                    try{
                        // The failure broadcast differs from the success one only in its pay_scene
                        // value.
                        Intent intent = new Intent();
                        intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
                        intent.putExtra("pay_scene", "afterPayFailed");
                        intent.putExtra("pay_errorcode", String.valueOf(apMidasResponse.resultCode));
                        BroadcastHelper.getInstance(YsdkCore.getInstance().getContext()).send(intent);

                    } catch (Exception e){
                        ErrorReporter.reportException(null, e);
                    }
                }
                // These fields are copied for success and failure alike, but not when the response
                // is null.
                ret.payChannel = apMidasResponse.payChannel;
                ret.realSaveNum = apMidasResponse.realSaveNum;
                ret.payState = apMidasResponse.payState;
                ret.provideState = apMidasResponse.provideState;
                ret.extendInfo = apMidasResponse.extendInfo;
                ret.payReserve1 = apMidasResponse.payReserve1;
                ret.payReserve2 = apMidasResponse.payReserve2;
                ret.payReserve3 = apMidasResponse.payReserve3;
            }
            ret.ysdkExtInfo = extInfo;

            // The result is queued for the listener before any reporting, so an error while
            // reporting cannot hold back delivery.
            postPayResult(this.listener, ret);

            // In YsdkCore sandbox mode, a non-zero flag is also logged for debugging.
            if (YsdkCore.getInstance().isSandbox()) {
                if (ret.flag != 0) {
                    Logger2.warn(TAG, ret.toString());
                    DebugTools.logPayFailed();
                }
            }

            // Values are turned into strings. extendInfo goes in as it is and may be null.
            Map map = new HashMap();
            map.put("payChannel", String.valueOf(ret.payChannel));
            map.put("saveValue", String.valueOf(ret.realSaveNum));
            map.put("payState", String.valueOf(ret.payState));
            map.put("extendInfo", ret.extendInfo);
            map.put("provideState", String.valueOf(ret.provideState));
            map.put("payErrorCode", payErrorCode);

            // Reports the mapped flag and message with no extra map and the Default policy.
            ErrorReporter.reportPayResult(
                    ret.flag,
                    ret.msg,
                    null,
                    System.currentTimeMillis(),
                    ReportPolicy.Default,
                    ""
            );
            // Picks the event name from the raw resultCode: 0 gives YSDK_Pay_Success; 2 gives
            // YSDK_Pay_Cancel and adds event_type with the Click policy value; any other code or a
            // null response gives YSDK_Pay_Fail.
            String event = "";
            if (apMidasResponse != null) {
                if (apMidasResponse.resultCode == 0) { // 成功
                    event = "YSDK_Pay_Success";
                } else if (apMidasResponse.resultCode == 2) { // 支付取消
                    map.put("event_type", ReportPolicy.Click.getValue());
                    event = "YSDK_Pay_Cancel";
                } else { // 失败
                    event = "YSDK_Pay_Fail";
                }

            } else {
                event = "YSDK_Pay_Fail";
            }
            // Passes the same map, so reportPayStatus adds offerid, buyType and loginIsVisitor to
            // it before sending.
            reportPayStatus(event,
                    ret.flag,
                    ret.msg,
                    map,
                    System.currentTimeMillis());
        }

        @Override
        public void MidasPayNeedLogin() {
            Log.i(TAG, "UnipayNeedLogin");
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "MidasPayNeedLogin";
            ret.platform = LoginManager.getInstance().getLoginRet().platform;
            ret.ysdkExtInfo = extInfo;

            postPayResult(this.listener, ret);

            ErrorReporter.reportPayResult(
                    ret.flag,
                    ret.msg,
                    null,
                    System.currentTimeMillis(),
                    ReportPolicy.Default,
                    ""
            );
            reportPayStatus("YSDK_Pay_Fail",
                    ret.flag,
                    ret.msg,
                    null,
                    System.currentTimeMillis());

        }

    }

    /**
     * 填充支付API需要的Session信息
     */
    public final void fillRequestSession(UserLoginRet loginRet, APMidasBaseRequest requestSession) {
        // The assignment sits inside the log call: offerId is set on the request, and the value of
        // that assignment is what gets logged.
        Logger2.info(TAG, requestSession.offerId = YsdkCore.getInstance().getOfferId());
        requestSession.openId = loginRet.open_id;
        // WX logins pass the access token as openKey; every other platform passes the pay token.
        requestSession.openKey = ePlatform.WX.val() == loginRet.platform ? loginRet.getAccessToken() : loginRet.getPayToken();// 支付token
        // Only the WX, QQ and guest platforms get a session type and id. Any other platform leaves
        // both fields untouched.
        if (ePlatform.WX.val() == loginRet.platform) {
            requestSession.sessionType = "wc_actoken";
            requestSession.sessionId = "hy_gameid";
        } else if (ePlatform.QQ.val() == loginRet.platform) {
            requestSession.sessionType = "kp_actoken";
            requestSession.sessionId = "openid";
        } else if (ePlatform.Guest.val() == loginRet.platform) {
            requestSession.sessionType = "st_dummy";
            requestSession.sessionId = "hy_gameid";
        }

        // pf, pfKey and acctType are set for every platform, including those that got no session
        // type.
        requestSession.pf = loginRet.pf;// pf信息
        requestSession.pfKey = loginRet.pf_key;// 根据pf生成的key
        requestSession.acctType = "common";
    }

    /**
     * 游戏调用购买道具接口
     */
    public void buyGoodsAsync(PayBuyGoodsPara payParams, PayListener listener) {
        // Set first, so reports made even on an early return carry buyType "buygoods".
        ReportState.setBuyType("buygoods");

        Logger2.info(TAG, "buyGoodsAsync start， zoneId：" + payParams.zoneId);
        Logger2.info(TAG, "buyGoodsAsync start， unit：" + payParams.unit);
        Logger2.info(TAG, "buyGoodsAsync start， isShowNum：" + payParams.isShowNum);
        Logger2.info(TAG, "buyGoodsAsync start， payChannel：" + payParams.payChannel);
        Logger2.info(TAG, "buyGoodsAsync start， isCanChange：" + payParams.isCanChange);
        // Without an activity the purchase stops here, and the listener is not called.
        if (YsdkCore.getInstance().getActivity() == null) {
            Logger2.warn(TAG, "YSDK Activity is null");
            DebugTools.logNoActivity();
            return;
        }

        // When the H5 path takes the purchase, Midas is skipped entirely. Here the activity check
        // runs before the H5 check, while rechargeAsync runs the H5 check first.
        if (PrileRiaManager.getInstance().buyGoodsFromH5(payParams, listener)) {
            return;
        }
        DebugTools.logPayStart();

        // 获取登录信息
        UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRet();
        Logger2.info(TAG, userLoginRet.toString());
        // Any non-zero code ends the purchase. For example, a token starting with "cloudgame"
        // gives 103102, which is shown as "(103102)" and becomes ret.flag.
        CheckResult result = checkCloudPayEnv(userLoginRet);
        // A non-zero code shows the no-pay message, tells the listener, reports the result and returns.
        if (result.code != 0) {
            showNoPayMessage(result.code + "");
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.payState = -1;
            ret.flag = result.code;
            ret.msg = result.message;
            ret.platform = userLoginRet.platform;
            ret.ysdkExtInfo = payParams.ysdkExt;
            postPayResult(listener, ret);
            ErrorReporter.reportPayResult(ret);
            return;
        }

        // Only a login record with ret 0 and flag 0 builds a Midas goods request. Anything else
        // reports flag 3100 to the listener.
        if (userLoginRet.ret == 0 && userLoginRet.flag == 0) {
            APMidasGoodsRequest request = new APMidasGoodsRequest();
            fillRequestSession(userLoginRet, request);
            request.zoneId = payParams.zoneId;// 购买游戏的区服ID
            request.mallType = payParams.mallType;
            request.tokenType = payParams.tokenType;// 设置下单类型
            // An empty product id leaves the request's own default in place.
            if (!StringUtils.isEmpty(payParams.prodcutId)) {//设置productid
                Logger2.debug("prodcutId:" + payParams.prodcutId);
                request.prodcutId = payParams.prodcutId;
            }
            request.goodsTokenUrl = payParams.goodsTokenUrl;// 取货token的url
            request.isCanChange = payParams.isCanChange;
            if (payParams.resData != null) {
                request.resData = payParams.resData;// 预留数据
            } else {
                Logger2.trace("resData is null");
            }
            if (!StringUtils.isEmpty(payParams.reserv)) {
                Logger2.debug("reserv:" + payParams.reserv);
                request.reserv = payParams.reserv;// 预留字段
            }
            // An empty unit or pay channel is passed as "" explicitly rather than left unset.
            if (StringUtils.isEmpty(payParams.unit)) {
                Logger2.debug("bad unit:" + payParams.unit);
                request.setUnit("");
            } else {
                request.setUnit(payParams.unit);
            }
            request.setShowNum(payParams.isShowNum);
            if (StringUtils.isEmpty(payParams.payChannel)) {
                Logger2.debug("bad payChannel:" + payParams.payChannel);
                request.setPayChannel("");
            } else {
                request.setPayChannel(payParams.payChannel);
            }
            // 游戏logo
            if (payParams.gameLogo > 0) {
                // Only a positive logo value is passed to Midas.
                Logger2.debug("game logo:" + payParams.gameLogo);
                request.gameLogo = payParams.gameLogo;
            }

            // Sandbox mode routes through SandboxPay. Otherwise the real Midas UI is launched on
            // the current activity. Both paths use a new PayCallback bound to this listener.
            if (SandboxConfig.isSandbox()) {
                SandboxPay.getInstance().launchPay(request, new PayCallback(payParams.ysdkExt, listener));
            } else {
                // 调用API，发起支付
                APMidasPayAPI.launchPay(YsdkCore.getInstance().getActivity(), request, new PayCallback(payParams.ysdkExt, listener));
            }

        } else {
            // The message text begins with "recharge check login record invalid;" even on this
            // goods path, followed by the login record's msg.
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "recharge check login record invalid;" + userLoginRet.msg;
            ret.platform = userLoginRet.platform;
            ret.ysdkExtInfo = payParams.ysdkExt;
            postPayResult(listener, ret);
        }
        // Reached after a launch and after an invalid login alike. It reports the login record's
        // flag and msg, not a payment result, at once with the Click policy.
        Map map = new HashMap();
        map.put("zoneId", payParams.zoneId);
        map.put("tokenType", String.valueOf(payParams.tokenType));
        map.put("productId", payParams.prodcutId);

        reportPayEvent(userLoginRet.flag,
                userLoginRet.msg,
                map,
                System.currentTimeMillis(),
                ReportPolicy.Click,
                "");

    }

    /**
     * The checks run in order and the first failure wins. A null login or empty access token gives
     * 103119. A "cloudgame" token gives 103102 even outside cloud play. Outside cloud play any
     * other login passes with 0. Inside it, pf, the pf prefix, pf_key, the QQ pay token and the
     * framework version are checked in turn.
     */
    public final CheckResult checkCloudPayEnv(UserLoginRet loginRet) {
        // 是否云支付环境
        if (loginRet == null) {
            return new CheckResult(103119, "token is empty");
        }

        String token = loginRet.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            return new CheckResult(103119, "token is empty");
        }

        if (token.startsWith("cloudgame")) {
            // 预登录阶段不支持拉起支付
            return new CheckResult(103102, "freeLogin not support pay");
        }

        if (!FreeLoginManager.getInstance().isCloudEnv()) {
            //非云环境
            return new CheckResult(0, "not cloudEnv");
        }

        if (TextUtils.isEmpty(loginRet.pf)) {
            Logger2.warn(TAG, "check cloud pay error, pf is empty");
            return new CheckResult(103107, "pf is null");
        }
        if (!loginRet.pf.startsWith(CloudPlatforms.getDefaultPlatformId())) {
            return new CheckResult(103120, "pf not startWith platformId");
        }
        if (TextUtils.isEmpty(loginRet.pf_key)) {
            Logger2.warn(TAG, "check cloud pay error, pfKey is empty");
            return new CheckResult(103108, "pf_key is null");
        }
        if (loginRet.platform == ePlatform.QQ.val() && TextUtils.isEmpty(loginRet.getPayToken())) {
            Logger2.warn(TAG, "check cloud pay error, payToken is empty");
            return new CheckResult(103109, "qq but payToken is null");
        }
        // getCgLoginParams is used without a null check; only its yyb info is checked for null.
        CgInfo cgInfo = FreeLoginManager.getInstance().getCgLoginParams();
        CgYybInfo yybInfo = cgInfo.getYybInfo();
        // 需要应用宝框架的登录模式下，检查框架版本
        if (yybInfo != null && CgLoginModes.isMode45(cgInfo.getLoginMode()) && !yybInfo.isFrameworkVersionOk()) {
            Logger2.warn(TAG, "check cloud pay error, yyb plugin framework version too low, " + FreeLoginManager.getInstance().getErrorCode());
            return new CheckResult(103111, "yyb version is too low " + yybInfo.getVersion());
        }
        return new CheckResult(0, "cloudPayEnv ready");

    }

    /**
     * The text comes from YSDK_FREE_LOGIN_NO_PAY_MSG, falling back to the built-in default, with
     * the code appended. For example, code "103119" gives "...(103119)". The box uses message type
     * 3.
     */
    public final void showNoPayMessage(String errorCode) {
        String msg = ConfigReader.getString("YSDK_FREE_LOGIN_NO_PAY_MSG", "暂不支持云游戏内充值，请下载游戏完整包体后充值");
        MsgItem item = new MsgItem();
        item.setMessageType(3);
        item.setText(msg + "(" + errorCode + ")");
        MsgBoxManager.getInstance().showMsgBoxObj(item);
    }

    /**
     * Packs the recharge arguments into one RechargeMessage and queues it, because a Message
     * carries a single obj. No pay-switch check is made here; the callers make it.
     */
    public final void postRechargeMessage(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt, PayListener listener) {
        RechargeMessage rechargeMessage = new RechargeMessage();
        rechargeMessage.zoneId = zoneId;
        rechargeMessage.saveValue = saveValue;
        rechargeMessage.isCanChange = isCanChange;
        rechargeMessage.resData = resData;
        rechargeMessage.ysdkExtInfo = ysdkExt;
        rechargeMessage.listener = listener;
        Message msg = Message.obtain(handler, MsgID.msg_recharge, rechargeMessage);
        handler.sendMessage(msg);
    }

    /**
     * Carrier for a queued recharge. Its field defaults apply only if a field is left unset.
     */
    public class RechargeMessage {
        public String zoneId = "";
        public String saveValue = "";
        public boolean isCanChange = true;
        public byte[] resData = null;
        public String ysdkExtInfo = "";
        public PayListener listener = null;
    }

    /**
     * 用于游戏调起账户的游戏币充值页。
     *
     * @param zoneId      分区ID
     * @param saveValue   此次充值的金额
     * @param isCanChange 是否可以调整此次充值金额
     * @param resData     应用需要的附加信息
     */
    public void rechargeAsync(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExtInfo, PayListener listener) {
        // The H5 check comes before buyType is set, so a recharge taken by H5 does not change
        // buyType.
        if (PrileRiaManager.getInstance().rechargeFromH5(zoneId, saveValue, listener)) {
            return;
        }
        ReportState.setBuyType("recharge");

        // Without an activity the recharge stops, and the listener is not called.
        if (YsdkCore.getInstance().getActivity() == null) {
            Logger2.warn(TAG, "YSDK Activity is null");
            DebugTools.logNoActivity();
            return;
        }
        DebugTools.logPayStart();

        // 获取登录信息
        UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRet();
        Logger2.info(TAG, userLoginRet.toString());

        // Same cloud-environment gate as the goods path: a non-zero code shows the box, notifies
        // the listener with payState -1 and reports the result.
        CheckResult result = checkCloudPayEnv(userLoginRet);
        if (result.code != 0) {
            showNoPayMessage(result.code + "");
            PayRet ret = new PayRet();
            ret.payState = -1;
            ret.ret = 1;
            ret.flag = result.code;
            ret.msg = result.message;
            ret.platform = userLoginRet.platform;
            ret.ysdkExtInfo = ysdkExtInfo;
            postPayResult(listener, ret);
            ErrorReporter.reportPayResult(ret);
            return;
        }

        // A valid login builds a game request carrying zone, amount, the can-change flag and
        // resData on top of the session fields.
        if (userLoginRet.ret == 0 && userLoginRet.flag == 0) {
            APMidasBaseRequest requestSession = new APMidasGameRequest();
            fillRequestSession(userLoginRet, requestSession);
            requestSession.zoneId = zoneId;
            requestSession.saveValue = saveValue;
            requestSession.isCanChange = isCanChange;
            requestSession.resData = resData;

            // Sandbox mode routes through SandboxPay; otherwise Midas launches on the current
            // activity.
            if (SandboxConfig.isSandbox()) {
                SandboxPay.getInstance().launchPay(requestSession, new PayCallback(ysdkExtInfo, listener));
            } else {
                APMidasPayAPI.launchPay(YsdkCore.getInstance().getActivity(), requestSession, new PayCallback(ysdkExtInfo, listener));
            }
        } else {
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "recharge check login record invalid;" + userLoginRet.msg;
            ret.platform = userLoginRet.platform;
            ret.ysdkExtInfo = ysdkExtInfo;
            postPayResult(listener, ret);
        }

        // Reports the login flag and msg with zone and amount through the deferred path, both
        // after a launch and after an invalid login.
        Map map = new HashMap();
        map.put("zoneId", zoneId);
        map.put("saveValue", saveValue);
        reportPayEventDeferred(userLoginRet.flag,
                userLoginRet.msg,
                map,
                System.currentTimeMillis(),
                ReportPolicy.Click,
                "");

    }

    @Override
    public void postBuyGoods(PayBuyGoodsPara payParams, PayListener listener) {
        Logger2.info(TAG, "buyGoods send start");
        if (!checkPayEnabled()) {
            return;
        }
        BuyGoodsMessage buyGoodsMessage = new BuyGoodsMessage();
        buyGoodsMessage.para = payParams;
        buyGoodsMessage.listener = listener;
        Message msg = Message.obtain(handler, MsgID.msg_buygoods, buyGoodsMessage);
        handler.sendMessage(msg);
    }

    public class BuyGoodsMessage {
        public PayBuyGoodsPara para;
        public PayListener listener = null;
    }

    /**
     * 支付开关设置
     */
    @Override
    @YSDKSupportVersion("1.3.5")
    public void setPayEnabled(boolean enabled, MsgItem msgItem) {
        // Takes effect on the next pay call. A null msgItem means the refusal is only reported and
        // no box is shown.
        this.payEnabled = enabled;
        this.disableMsgItem = msgItem;
    }

    /**
     * Signs the product id and places it in a PayBuyGoodsPara with tokenType 3. Fields not set
     * here, such as isShowNum and payChannel, keep PayBuyGoodsPara's defaults.
     */
    public final void startBuyGoodsSdk(String zoneId, PayItem item, String productId, byte[] resData, boolean isCanChange, String metaData, String ysdkExt, PayListener listener) {
        String signedProductId = getProductId(isCanChange, item, productId, metaData);
        Logger2.debug("producId:" + signedProductId);

        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = zoneId;
        para.resData = resData;
        para.ysdkExt = ysdkExt;
        para.tokenType = 3;
        para.prodcutId = signedProductId;
        para.isCanChange = isCanChange;
        para.unit = item.unit;


        postBuyGoods(para, listener);
    }

    @Override
    public void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExtInfo, PayListener listener) {
        Logger2.info(TAG, "recharge start");
        if (!checkPayEnabled()) {
            return;
        }
        if (SandboxConfig.isSandbox()) {
            // 沙箱环境下先获取token再充值
            fetchConfigThen(new ResultCallback() {
                @Override
                public void onReady(String token) {
                    postRechargeMessage(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
                }
            });
            return;
        }
        postRechargeMessage(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
    }

    @Override
    public void buyGoodsWithServerOrder(String zoneId, String goodsTokenUrl, boolean isCanChange, byte[] resData, String ysdkExt,
                                        PayListener listener) {
        Logger2.info(TAG, "buyGoods with server order start");
        if (!checkPayEnabled()) {
            return;
        }
        // Server-order purchase: tokenType 1 with the caller's goodsTokenUrl, and no product id
        // set.
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = zoneId;
        para.goodsTokenUrl = goodsTokenUrl;
        para.resData = resData;
        para.ysdkExt = ysdkExt;
        para.tokenType = 1;
        para.isCanChange = isCanChange;
        postBuyGoods(para, listener);
    }

    @Override
    public void buyGoodsWithSdkOrder(String zoneId, PayItem item, String productId, byte[] resData, boolean isCanChange,
                                     String metaData, String ysdkExt, PayListener listener) {
        Logger2.info(TAG, "buyGoods with sdk order start");
        if (!checkPayEnabled()) {
            return;
        }
        // In sandbox mode the order starts only after fetchConfigThen returns a token, and that
        // token is passed in the productId position. Outside sandbox mode the caller's productId
        // is used straight away.
        if (SandboxConfig.isSandbox()) {
            // 沙箱环境下用获取到的token下单
            fetchConfigThen(new ResultCallback() {
                @Override
                public void onReady(String token) {
                    startBuyGoodsSdk(zoneId, item, token, resData, isCanChange, metaData, ysdkExt, listener);
                }
            });
            return;
        }
        startBuyGoodsSdk(zoneId, item, productId, resData, isCanChange, metaData, ysdkExt, listener);
    }

}
