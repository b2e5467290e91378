/*
 * Runs the WX account login: it starts app authorization or a QR-code scan, turns the intent that
 * comes back into a pending record, and verifies codes or stored tokens with the server through
 * RequestManager. Each request carries a LoginRequest into a LoginCallback. Several public entry
 * points post Message codes to two Handlers bound to SDK loopers 0 and 1, so the login,
 * local-login, wakeup and relation work runs on those loopers and not on the caller's thread.
 * Replies pass through the anti-addiction check; the result is then saved to UserInfoStore,
 * converted to a UserLoginRet for the registered UserListener, and reported with a config chosen
 * by login type. cachedLoginRet, pendingLoginRet, fromWakeup and lastRefreshTime are shared by all
 * these paths.
 */
package app.login.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.base.common.OrientationUtil;
import app.base.util.BundleConverter;
import app.base.util.StringUtils;
import app.modules.ModuleBase;
import app.modules.antiaddict.AntiAddictManager;
import app.modules.antiaddict.callback.AntiAddictCallback;
import app.modules.login.LoginReporter;
import app.login.user.QqPerson;
import app.login.user.UserModule;
import app.modules.login.user.wx.store.UserInfoStore;
import b.a.a.a.c.v.e.l.wxrequest.WxFirstLoginResponse;
import b.a.a.a.c.v.e.l.wxrequest.WxUserInfoRequest;
import b.a.a.a.c.v.e.l.wxrequest.WxUserInfoResponse;
import b.a.a.a.c.v.e.l.wxrequest.WxVerifyCodeRequest;
import b.a.a.a.c.v.e.l.wxrequest.WxVerifyLoginRequest;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;
import com.tencent.ysdk.shell.framework.request.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * onCreate must run before the other instance methods. clearLogin, setAutoLogin, refreshLogin and
 * addRelationListener post to handlers that are created there, and wxApi stays null when no app id
 * is configured.
 */
public class WxUserModule extends ModuleBase implements UserModule {
    /**
     * Created and registered only in onCreate, and only when the app id is non-empty. loginAsync,
     * checkWXEnv and getLoginState read it.
     */
    public IWXAPI wxApi = null;
    /**
     * Bound to looper 1. It receives the what codes 2, 3, 4 and 5, which handleCallbackMessage
     * routes.
     */
    public Handler callbackHandler;
    /**
     * Receives every login and relation notification. While it is null, notifyGameLogin and
     * notifyGameRelation only log a warning.
     */
    public UserListener userListener;
    /**
     * Bound to looper 0. clearLogin posts what 1 here.
     */
    public Handler loginHandler;
    /**
     * In-memory copy of the persisted record. getWXUserLoginRet rewrites its ret, flag and msg on
     * every call, and the local and auto paths pass this same object into requests, so callbacks
     * update it in place.
     */
    public LaunchLoginRecord cachedLoginRet = null;
    /**
     * Set by the two wakeup handlers, read by getCurrentLogin, and consumed and cleared by
     * launchLoginAsync.
     */
    public LaunchLoginRecord pendingLoginRet = null;
    /**
     * Set to true by handleLoginIntent. A code login then uses login type 1 instead of 6, and a
     * failed launch login uses type 1 instead of 8.
     */
    public boolean fromWakeup = false;
    /**
     * Time in epoch seconds of the last refresh that refreshWXToken sent. It starts at 0, so the
     * first refresh is never throttled.
     */
    public long lastRefreshTime = 0;

    /**
     * Report settings for one login type. loginCode is written into the report map as loginType,
     * and clickType is passed to ErrorReporter as the report policy.
     */
    public static class LoginCodeConfig {
        public String loginCode;
        public ReportPolicy clickType;

        public LoginCodeConfig(String typeCode, String loginCode, ReportPolicy clickType) {
            this.loginCode = loginCode;
            this.clickType = clickType;
        }

        /**
         * Returns the code it stores, so a caller can set it and use it in one expression.
         */
        public static String setLoginCode(LoginCodeConfig config, String loginCode) {
            config.loginCode = loginCode;
            return loginCode;
        }

        public static String getLoginCode(LoginCodeConfig config) {
            return config.loginCode;
        }

        public static ReportPolicy getClickType(LoginCodeConfig config) {
            return config.clickType;
        }
    }

    /**
     * State of one server verification. It is handed to LoginCallback and VisitorLoginCallback so
     * that each reply is handled with the login type and start time of the call that sent it.
     */
    public class LoginRequest {
        /**
         * Every sender shown replaces this default with the record being verified. On success
         * fillFromResponse writes the server data into that record.
         */
        public LaunchLoginRecord loginRet = new LaunchLoginRecord();
        /**
         * Key into LOGIN_CONFIGS for reporting. notifyGameLogin also groups it into the launch,
         * local or auto login type that the game sees.
         */
        public int loginType = 0;
        /**
         * Start time in milliseconds, passed unchanged to every report for this request.
         */
        public long timestamp;
        /**
         * Only guestLogin sets this. It is passed to checkAntiAddict, and it makes a failed reply
         * clear the anti-addiction state.
         */
        public boolean forceRefresh = false;
    }

    /**
     * Carries the relation listener and open id from queryUserInfoAsync to the reply handler.
     */
    public static class RelationQuery {
        /**
         * Filled only when the user-info request is actually sent. The failure path reports the
         * record's open id directly.
         */
        public String openId = "";
        public UserRelationListener listener = null;
    }

    /**
     * Handles the reply to a verify-token or verify-code request and finishes the login for its
     * LoginRequest.
     */
    public class LoginCallback implements ResponseCallback {
        public LoginRequest request;

        public LoginCallback(LoginRequest request) {
            this.request = request;
        }

        @Override
        public void onResponse(Object result) {
            // The cast assumes the reply is a WxFirstLoginResponse; any other type throws
            // ClassCastException here.
            onResponse((WxFirstLoginResponse) result);
        }

        public void onResponse(WxFirstLoginResponse response) {
            Logger.d("YSDK_USER_WX", "loginType:" + this.request.loginType);

            Logger.d("YSDK_USER_WX", response.toString());
            // Runs before the branch on ret, so every reply is reported, whatever its outcome.
            reportResponse(response);

            Logger.d("YSDK_LOGIN_WX", "wx check token " + response.ret + " , flag " + response.errorCode);

            if (response.ret == 0) {
                onLoginSuccess(response);
            } else {
                // When handleLoginError returns true, a timer retry has been scheduled and nothing
                // else happens. Otherwise the game has already been told of the failure, and for a
                // guest re-login the anti-addiction state is also cleared.
                if (handleLoginError(response)) return;
                if (request.forceRefresh) {
                    AntiAddictManager.getInstance().clearAntiAddict();
                }
            }
        }

        /**
         * Returns true only for timer logins (types 9 and 10) that fail with one of four server
         * error codes; in that case it restarts the auto-login task and does not notify the game.
         * Every other failure is turned into a ret 1, flag 100105 record that keeps the server's
         * errorCode, msg and openId, and is reported, sent to the game, and answered with false.
         */
        public final boolean handleLoginError(WxFirstLoginResponse response) {
            if (9 == request.loginType
                    || 10 == request.loginType) {
                if (100000 == response.errorCode
                        || 100101 == response.errorCode
                        || 100102 == response.errorCode
                        || -65 == response.errorCode) {
                    // The task is fetched by name and restarted only if it is registered. Type 11
                    // never reaches this check, because tryLocalAutoLogin sends no request for it.
                    com.tencent.ysdk.shell.framework.m.RepeatingTask autoLogin = com.tencent.ysdk.shell.framework.timer.TaskTimerManager.getInstance()
                            .get("YSDKAutoLogin");
                    if (autoLogin != null) {
                        autoLogin.restart();
                    }
                    return true;
                }
            }

            LaunchLoginRecord launchLoginRecord = new LaunchLoginRecord();
            launchLoginRecord.ret = 1;
            launchLoginRecord.flag = 100105;
            launchLoginRecord.errorCode = response.errorCode;
            launchLoginRecord.msg = response.msg;
            launchLoginRecord.open_id = response.openId;
            reportLogin(this.request.loginType, launchLoginRecord, null, this.request.timestamp, true);
            notifyGameLogin(launchLoginRecord, request.loginType);
            return false;
        }

        /**
         * Copies the reply into the request's record, then lets the anti-addiction check decide
         * how the login is delivered.
         */
        public final void onLoginSuccess(WxFirstLoginResponse response) {
            request.loginRet.fillFromResponse(response);

            // Auto logins (types 9, 10 and 11) are saved and reported before the anti-addiction
            // check. Other types are saved only in the branch below or by the visitor callback.
            if (!WxUserModule.this.isNotAutoLogin(request)) {
                saveLoginRet(request.loginRet);
                reportLogin(request.loginType, request.loginRet, null, request.timestamp, true);
            }

            // When checkAntiAddict returns false, the login completes right here: saved, reported
            // and sent to the game. When it returns true, this method does nothing more, and any
            // notification comes from the VisitorLoginCallback handed to it.
            if (!AntiAddictManager.getInstance().checkAntiAddict(
                    response.judgeLoginData,
                    response.visitorLoginData,
                    new VisitorLoginCallback(request), request.forceRefresh)) {
                // For auto logins this is a second save and a second report of the same record.
                saveLoginRet(request.loginRet);
                reportLogin(request.loginType, request.loginRet, null, request.timestamp, true);
                notifyGameLogin(request.loginRet, request.loginType);
            }
        }

        /**
         * Sends one response event with the request record, the server error code and the time
         * left on each token.
         */
        public final void reportResponse(WxFirstLoginResponse response) {
            try {
                Map map = new HashMap();
                map.put("wx_login_request", this.request.loginRet.toString());
                map.put("wx_login_response_errcode", String.valueOf(response.errorCode));
                map.put("loginType", String.valueOf(request.loginRet.getLoginType()));
                // Expiry fields are compared in epoch seconds. For example, accessTokenExpire 5000
                // and now 4000 give "1000"; an expired token gives a negative number.
                long nowTime = System.currentTimeMillis() / 1000L;
                map.put("wx_login_atk_expire_second", String.valueOf(this.request.loginRet.accessTokenExpire - nowTime));
                map.put("wx_login_rtk_expire_second", String.valueOf(this.request.loginRet.refreshTokenExpire - nowTime));
                LoginCodeConfig config = null;
                // The int login type is autoboxed to Integer, which matches the Integer keys put
                // into LOGIN_CONFIGS.
                if (WxUserModule.getLoginConfigs().containsKey(request.loginType)) {
                    config = (LoginCodeConfig) WxUserModule.getLoginConfigs().get(request.loginType);
                }
                if (config == null) {
                    config = new LoginCodeConfig("YSDK_User_Login_FirstLogin_WX", "0", ReportPolicy.Default);
                }
                // Only the config's click policy is used here; its loginCode is not.
                ErrorReporter.reportEvent("YSDK_Wx_Login_Response", response.errorCode, response.msg, 2, response.openId, map, this.request.timestamp, true, LoginCodeConfig.getClickType(config), "");
            } catch (Exception e) {
                Logger.e("YSDK_USER_WX", e);
            }
        }
    }

    /**
     * Receives the anti-addiction outcome for one LoginRequest and turns it into the final save,
     * notification and report.
     */
    public class VisitorLoginCallback implements AntiAddictCallback {
        public LoginRequest request;

        public VisitorLoginCallback(LoginRequest request) {
            this.request = request;
        }

        @Override
        public void onPassed() {
            // Overwrites the status as a success even if the server reply set other values, then
            // saves and notifies before reporting.
            LaunchLoginRecord record = request.loginRet;
            record.ret = 0;
            record.flag = 0;
            record.msg = "visitor login";
            saveLoginRet(record);
            notifyGameLogin(request.loginRet, request.loginType);
            reportLogin(request.loginType, request.loginRet, null, request.timestamp, true);
        }

        @Override
        public void onVisitorSwitch(int visitorSwitch) {
            // Hands the guest re-login to looper 1. handleCallbackMessage's case 5 calls
            // guestLogin with arg1 as the visitor switch and obj as the record.
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = visitorSwitch;
            msg.obj = request.loginRet;
            getCallbackHandler(WxUserModule.this).sendMessage(msg);
        }

        @Override
        public void onInstructions(AntiAddictRet ret) {
            // The record is saved, then flagged, so the game receives it with
            // hasAddictInstructions set. Its ret and flag stay as the server reply left them.
            saveLoginRet(request.loginRet);
            request.loginRet.hasAddictInstructions = true;
            notifyGameLogin(request.loginRet, request.loginType);
            reportLogin(request.loginType, request.loginRet, null, request.timestamp, true);
        }

        @Override
        public void onUnregistered() {
            // Failure notifications here and in onNeedRegister are not passed to saveLoginRet.
            // They differ only in flag and message.
            LaunchLoginRecord record = request.loginRet;
            record.ret = 1;
            record.flag = 3101;
            record.msg = "user not register realname";
            notifyGameLogin(record, request.loginType);
            reportLogin(request.loginType, record, null, request.timestamp, true);
        }

        @Override
        public void onNeedRegister() {
            LaunchLoginRecord record = request.loginRet;
            record.ret = 1;
            record.flag = 3103;
            record.msg = "user need register realname";
            notifyGameLogin(record, request.loginType);
            reportLogin(request.loginType, record, null, request.timestamp, true);
        }
    }

    // login ticket -> report config
    public static final Map LOGIN_CONFIGS;

    static {
        // Keys are login types. Types 1 and 12 report code "1"; types 2, 3 and 5 report "2", which
        // reportLogin rewrites; types 6 to 8 report "4"; types 9 to 11 report "3". Only type 1
        // uses the Click policy, and types missing from the map get a default config with code
        // "0".
        LOGIN_CONFIGS = new HashMap();

        LOGIN_CONFIGS.put(1, new LoginCodeConfig("YSDK_User_Login_FirstLogin_WX", "1", ReportPolicy.Click));
        LOGIN_CONFIGS.put(12, new LoginCodeConfig("YSDK_User_Login_FirstScanLogin_WX", "1", ReportPolicy.Default));
        LOGIN_CONFIGS.put(2, new LoginCodeConfig("YSDK_User_Login_LocalLogin_WX", "2", ReportPolicy.Default));
        LOGIN_CONFIGS.put(3, new LoginCodeConfig("YSDK_User_Login_LocalLogin_WX", "2", ReportPolicy.Default));
        LOGIN_CONFIGS.put(5, new LoginCodeConfig("YSDK_User_Login_LocalLogin_WX", "2", ReportPolicy.Default));

        LOGIN_CONFIGS.put(6, new LoginCodeConfig("YSDK_User_Login_LauncherLogin_WX", "4", ReportPolicy.Default));
        LOGIN_CONFIGS.put(7, new LoginCodeConfig("YSDK_User_Login_LauncherLogin_WX", "4", ReportPolicy.Default));
        LOGIN_CONFIGS.put(8, new LoginCodeConfig("YSDK_User_Login_LauncherLogin_WX", "4", ReportPolicy.Default));
        LOGIN_CONFIGS.put(9, new LoginCodeConfig("YSDK_User_Login_TimerLogin_WX", "3", ReportPolicy.Default));
        LOGIN_CONFIGS.put(10, new LoginCodeConfig("YSDK_User_Login_TimerLogin_WX", "3", ReportPolicy.Default));
        LOGIN_CONFIGS.put(11, new LoginCodeConfig("YSDK_User_Login_TimerLogin_WX", "3", ReportPolicy.Default));
    }

    /**
     * Passes a user-info reply, together with the query that started it, to queryRelationInfo.
     */
    public class RelationQueryCallback implements ResponseCallback {
        public RelationQuery query;

        public RelationQueryCallback(RelationQuery query) {
            this.query = query;
        }

        @Override
        public void onResponse(Object result) {
            handleResponse((WxUserInfoResponse) result);
        }

        public void handleResponse(WxUserInfoResponse response) {
            queryRelationInfo(response, query);
        }
    }

    public WxUserModule() {
        // Module name used by ModuleBase.
        this.moduleName = "user_wx";
    }

    @Override
    public void onCreate() {
        Logger.d("YSDK_USER_WX", "WXUserModule init start");

        // Without an app id wxApi stays null; only an error is logged.
        String appId = YsdkCore.getInstance().getWxAppId();
        if (!StringUtils.isEmpty(appId)) {
            wxApi = WXAPIFactory.createWXAPI(YsdkCore.getInstance().getContext(), appId);
            wxApi.registerApp(appId);
        } else {
            Logger.e("appid may be null");
        }

        Logger.d("YSDK_USER_WX", "WeixinSDKVersionName: android 5.1.6");
        Logger.d("YSDK_USER_WX", "WeixinSDKVersionCode: 620824064");
        Logger.d("YSDK_USER_WX", "WeixinClient: " + YsdkCore.getInstance().getPlatformClientVersion(ePlatform.WX));
        // Login requests and callbacks run on two separate SDK loopers, 0 and 1.
        Looper looper = YsdkCore.getInstance().getLooper(0);
        this.loginHandler = new LoginHandler(looper);

        looper = YsdkCore.getInstance().getLooper(1);
        this.callbackHandler = new CallbackHandler(looper);
        // Loads the stored record at startup and stamps its status from the token expiry times.
        this.cachedLoginRet = getWXUserLoginRet();
        Logger.d("YSDK_USER_WX", "WXUserModule init start");
    }

    // Only starts the login flow (what == 1); runs on looper 0.
    public class LoginHandler extends Handler {
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Logger.d("YSDK_USER_WX", "loginAsync");
                loginAsync();
            }
        }
    }

    /**
     * Passes every message on to handleCallbackMessage.
     */
    public class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleCallbackMessage(msg);
        }
    }

    @Override
    public void onStart() {
        WxTokenHelper.refresh();
    }

    /**
     * Deletes the stored record and clears the in-memory ones, so the next getWXUserLoginRet
     * finds no login.
     */
    @Override
    public void logout() {
        Logger.d("YSDK_USER_WX", "logout");
        // The user count is read only to be logged.
        int user_num = UserInfoStore.getUserCount();
        // Passing null clears the persisted record. The two in-memory records are dropped next, so
        // neither getLastLogin nor getCurrentLogin returns the old login.
        UserInfoStore.saveLastLoginRet(null);
        cachedLoginRet = null;
        pendingLoginRet = null;
        Logger.d("logoutAsync userNum:" + user_num);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Decodes an intent returned by the WX app. It returns null when the intent is missing, has no
     * extras, or lacks the wx_callback extra, and also when neither branch below matches.
     */
    @Override
    public WakeupRet parseWakeup(Intent data) {
        Logger.d("YSDK_DOCTOR", "WX handleIntent");

        // Extras are copied into a new Bundle. If reading them throws, extras stays empty and the
        // wx_callback check below returns null.
        Bundle extras = new Bundle();
        try {
            if ((data == null) || (data.getExtras() == null)) {
                Logger.w("YSDK_USER_WX", "WX handleIntent Bundle EMPTY");
                Logger.d("YSDK_LOGIN_WX", "wx handleIntent intent or extras null");
                return null;
            }
            extras.putAll(data.getExtras());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!extras.containsKey("wx_callback")) {
            return null;
        }

        String wxCallbackFlag = extras.getString("wx_callback");
        String transaction = extras.getString("wx_transaction");
        int flag = extras.getInt("wx_errCode");
        String msg = extras.getString("wx_errStr");

        Logger.d("YSDK_USER_WX", "handleWXCallback flag: " + flag);
        Logger.d("YSDK_USER_WX", "handleWXCallback wxCallbackFlag: " + wxCallbackFlag);
        Logger.d("YSDK_USER_WX", "handleWXCallback transaction: " + transaction);

        WakeupRet wakeupRet = null;
        // The transaction "YSDKAuthLogin" is the value loginAsync puts on its SendAuth request, so
        // only replies to that request are treated as logins.
        if ("onReq".equals(wxCallbackFlag)) {
            wakeupRet = handleOnReqIntent(flag, msg, extras);
            Logger.d("YSDK_LOGIN_WX", "wx handleIntent " + wakeupRet.ret);
        } else if ("YSDKAuthLogin".equals(transaction)) {
            wakeupRet = handleLoginIntent(flag, msg, extras);
        }
        return wakeupRet;
    }

    /**
     * Builds a WakeupRet that always has ret 0, platform 2 and flag equal to errCode. In parallel
     * it builds a pending record: success for errCode 0, otherwise ret 1 with flag 2004. Optional
     * extras are copied only when they are non-empty.
     */
    public final WakeupRet handleOnReqIntent(int flag, String msg, Bundle extras) {
        Logger.d("YSDK_USER_WX", "handleOnReqIntent errCode: " + flag);
        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = 2;
        wakeupRet.flag = flag;
        String openId = extras.getString("wx_openId");
        wakeupRet.open_id = (openId == null) ? "" : openId;

        LaunchLoginRecord launchLoginRecord = new LaunchLoginRecord();
        launchLoginRecord.open_id = (openId == null) ? "" : openId;

        if (flag == 0) {
            Logger.d("YSDK_USER_WX", "wc onQrcode,code:" + flag);
            launchLoginRecord.ret = 0;
            launchLoginRecord.flag = 0;
            launchLoginRecord.msg = ("wc onQrcode,code:" + msg);
        } else {
            launchLoginRecord.ret = 1;
            launchLoginRecord.flag = 2004;
            launchLoginRecord.msg = ("wc onQrcode error, errCode: " + flag + ";errMsg: " + msg);
            Logger.d("YSDK_USER_WX", launchLoginRecord.msg);
        }

        String tagName = extras.getString("wx_mediaTagName");
        if (!StringUtils.isEmpty(tagName)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName : " + tagName);
            wakeupRet.media_tag_name = tagName;
        } else {
            Logger.d("YSDK_USER_WX", "handleWXCallback mediaTagName null or empty");
        }

        String messageExt = extras.getString("messageExt");
        if (!StringUtils.isEmpty(messageExt)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback messageExt : " + messageExt);
            wakeupRet.message_ext = messageExt;
        }

        String country = extras.getString("country");
        if (!StringUtils.isEmpty(country)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback country : " + country);
            wakeupRet.country = country;
        }

        String lang = extras.getString("lang");
        if (!StringUtils.isEmpty(lang)) {
            Logger.d("YSDK_USER_WX", "handleWXCallback lang : " + lang);
            wakeupRet.lang = lang;
        }
        // Converts the whole bundle, including the keys read above, into the ext info.
        wakeupRet.ext_info = BundleConverter.toExtInfo(extras);

        // Replaces any earlier pending record, even one that was never consumed.
        pendingLoginRet = launchLoginRecord;
        return wakeupRet;
    }

    /**
     * Handles the authorization reply. The returned WakeupRet always has ret 0 and flag 103002,
     * and the real outcome is kept in the pending record for launchLoginAsync to verify.
     */
    public final WakeupRet handleLoginIntent(int flag, String msg, Bundle extras) {
        Logger.d("YSDK_USER_WX", "handleLoginIntent errCode: " + flag);
        fromWakeup = true;
        String openId = extras.getString("wx_openId");
        String code = extras.getString("wx_code");

        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.platform = 2;
        wakeupRet.flag = 103002;
        wakeupRet.open_id = (openId == null) ? "" : openId;

        LaunchLoginRecord launchLoginRecord = new LaunchLoginRecord();
        launchLoginRecord.open_id = (openId == null) ? "" : openId;
        launchLoginRecord.code = (code == null) ? "" : code;

        // Maps the errCode to a pending status. For example, -4 gives ret 1, flag 2003, and an
        // unlisted value such as -3 gives ret 1, flag 2004.
        switch (flag) {
            case 0:
                launchLoginRecord.ret = 0;
                launchLoginRecord.flag = 0;
                launchLoginRecord.msg = ("wc code:" + code);
                break;
            case -5:
                launchLoginRecord.ret = 1;
                launchLoginRecord.flag = 2001;
                launchLoginRecord.msg = ("login api unsupport:;errCode: " + flag + ";errMsg: " + msg);
                break;
            case -4:
                launchLoginRecord.ret = 1;
                launchLoginRecord.flag = 2003;
                launchLoginRecord.msg = ("user deny this login:;errCode: " + flag + ";errMsg: " + msg);
                break;
            case -2:
                launchLoginRecord.ret = 1;
                launchLoginRecord.flag = 2002;
                launchLoginRecord.msg = ("user cancle this login:;errCode: " + flag + ";errMsg: " + msg);
                break;
            default:
                launchLoginRecord.ret = 1;
                launchLoginRecord.flag = 2004;
                launchLoginRecord.msg = ("login failed:;errCode: " + flag + ";errMsg: " + msg);
                break;
        }

        pendingLoginRet = launchLoginRecord;
        return wakeupRet;
    }

    @Override
    public UserLoginRet getCurrentLogin() {
        return pendingLoginRet;
    }

    @Override
    public UserLoginRet getLastLogin() {
        // The conversion can also start a token refresh when the stored access token is close to
        // expiry.
        Logger.d("YSDK_USER_WX", "WX OK-getLoginRecord");
        LaunchLoginRecord launchLoginRecord = getWXUserLoginRet();
        return toUserLoginRet(launchLoginRecord);
    }

    @Override
    public void clearLogin() {
        Logger.d("YSDK_DOCTOR", "WX OK-login");
        Message msg = new Message();
        msg.what = 1;
        loginHandler.sendMessage(msg);
    }

    /**
     * Runs on looper 0. It sends an authorization request to the installed app, or opens the
     * QR-code screen when the app is missing.
     */
    public final void loginAsync() {
        Logger.d("YSDK_USER_WX", "loginAsync");
        com.tencent.ysdk.shell.framework.n.DoctorCheckPoint.wxLogin();

        int flag = checkWXEnv();
        LaunchLoginRecord launchLoginRecord = new LaunchLoginRecord();
        launchLoginRecord.platform = 2;
        Logger.d("YSDK_USER_WX", "code :" + flag);
        switch (flag) {
            case 0:
                // The reply arrives later as an intent decoded by parseWakeup, which matches this
                // transaction value.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
                req.state = "none";
                req.transaction = "YSDKAuthLogin";
                Logger.d("YSDK_USER_WX", "wexin sendReq");
                boolean sendReqRet = wxApi.sendReq(req);
                Logger.d("YSDK_USER_WX", "lauchWXPlatForm wx SendReqRet: " + sendReqRet);

                Logger.d("YSDK_LOGIN_WX", "wx sendReq " + sendReqRet);
                // A false return fails at once with flag 2004. On true the game hears nothing
                // until the wakeup path finishes.
                if (!sendReqRet) {
                    launchLoginRecord.ret = 1;
                    launchLoginRecord.flag = 2004;
                    launchLoginRecord.msg = "Weixin login fail, sendReq false";
                    notifyGameLogin(launchLoginRecord, 1);
                    reportLogin(1, launchLoginRecord, null, System.currentTimeMillis(), true);
                }
                LoginReporter.report(sendReqRet ? 0 : -1, "1", ePlatform.WX);
                break;
            case 2001:
                Logger.d("YSDK_LOGIN_WX", "wx not supportApi");
                launchLoginRecord.ret = 1;
                launchLoginRecord.flag = 2001;
                launchLoginRecord.msg = "Weixin API NOT Support";
                notifyGameLogin(launchLoginRecord, 1);
                reportLogin(1, launchLoginRecord, null, System.currentTimeMillis(), true);
                LoginReporter.report(-1, "1", ePlatform.WX);
                break;
            // The not-installed case is reported as type 12, the scan-login config, and the game
            // is not notified here; the QR activity takes over.
            case 2000:
                Logger.d("YSDK_LOGIN_WX", "wx not install");
                Logger.d("YSDK_USER_WX", "WX NotInstall Enter QRCode");
                launchLoginRecord.flag = 2000;
                launchLoginRecord.msg = "Weixin NOT Installed";
                reportLogin(12, launchLoginRecord, null, System.currentTimeMillis(), true);
                launchQRCodeActivity();
                break;
        }
    }

    /**
     * Returns 2000 when the app is not installed, otherwise 0.
     */
    public final int checkWXEnv() {
        int flag = 0;
        Logger.d("YSDK_USER_WX", "checkWXEnv");

        if (!wxApi.isWXAppInstalled()) {
            flag = 2000;
            Logger.d("weixin not install");
        }
        return flag;
    }

    /**
     * Runs on looper 1. Code 2 is a local login (automatic when arg1 > 0), 3 verifies the pending
     * wakeup record, 4 queries user info for an optional listener, and 5 is a guest re-login.
     * Unknown codes are ignored.
     */
    public void handleCallbackMessage(Message msg) {
        int cmd = msg.what;

        switch (cmd) {
            case 2:
                if (msg.arg1 > 0) {
                    Logger.w("YSDK_USER_WX", "localLoginAsync is auto!!!");
                    autoLoginAsync();
                } else {
                    Logger.w("YSDK_USER_WX", "localLoginAsync is not auto!!!");
                    localLoginAsync();
                }
                break;
            case 3:
                launchLoginAsync();
                break;
            case 5:
                Logger.d("YSDK_LOGIN_GUEST", "wx guest login");
                Object obj = msg.obj;
                // The instanceof check skips messages whose obj is missing or of another type, so
                // guestLogin always gets a record.
                if (obj instanceof LaunchLoginRecord) {
                    guestLogin((LaunchLoginRecord) obj, msg.arg1);
                }
                break;
            case 4:
                obj = msg.obj;
                UserRelationListener listener = null;
                // A null or wrong-typed obj still runs the query. Its result then goes to the
                // game's UserListener through notifyGameRelation.
                if ((obj != null) && (obj instanceof UserRelationListener)) {
                    listener = (UserRelationListener) obj;
                } else {
                    Logger.w("YSDK_USER_WX", "queryUserInfoAsync listener is null");
                }
                queryUserInfoAsync(listener);
                break;
        }
    }

    /**
     * Runs the timer login on the stored record and reports the outcome with code "3".
     */
    public void autoLoginAsync() {
        Logger.d("YSDK_USER_WX", "autoLoginAsync");
        int flag = tryLocalAutoLogin(getWXUserLoginRet());
        LoginReporter.report(flag, "3", ePlatform.WX);
    }

    /**
     * Verifies the stored record as login type 2, refreshes it as type 3, or reports type 5
     * failure, matching the local group in isLocalLoginType.
     */
    public void localLoginAsync() {
        Logger.d("YSDK_USER_WX", "localLoginAsync");

        int flag = -1;
        LaunchLoginRecord launchLoginRecord = getWXUserLoginRet();

        // ret 0 here means getWXUserLoginRet found the access token valid for more than 30
        // minutes.
        if ((launchLoginRecord != null) && (launchLoginRecord.ret == 0)) {
            flag = 0;
            Logger.d("YSDK_LOGIN_WX", "wx local login async");

            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_CHECK_TOKEN");
            LoginRequest check = new LoginRequest();
            check.timestamp = System.currentTimeMillis();
            check.loginType = 2;
            check.loginRet = launchLoginRecord;
            LoginCallback callback = new LoginCallback(check);
            WxVerifyLoginRequest request = new WxVerifyLoginRequest(check.loginType,
                    launchLoginRecord.open_id, launchLoginRecord.accessToken,
                    launchLoginRecord.refreshToken, launchLoginRecord.getRegChannel(),
                    1, callback);

            RequestManager.getInstance().send(request);
        } else if ((launchLoginRecord != null) && (102002 == launchLoginRecord.flag)) {
            refreshWXToken(3, launchLoginRecord);
        } else {
            Logger.d("YSDK_LOGIN_WX", "wx local login async fail");
            launchLoginRecord = new LaunchLoginRecord();
            launchLoginRecord.platform = 2;
            launchLoginRecord.ret = 1;
            launchLoginRecord.flag = 3100;
            launchLoginRecord.msg = "wx local token invalid";

            notifyGameLogin(launchLoginRecord, 5);
            reportLogin(5, launchLoginRecord, null, System.currentTimeMillis(), true);
        }
        // The report code depends on whether the SDK drives auto login, like the code-2 rewrite in
        // reportLogin.
        LoginReporter.report(flag, YsdkCore.getInstance().isAutoLoginByYsdk() ? "7" : "8", ePlatform.WX);
    }

    /**
     * Sends at most one refresh per 60 seconds. For example, with lastRefreshTime 1000, a call at
     * second 1059 is dropped and one at 1060 is sent. The reply is handled by LoginCallback under
     * the given type.
     */
    public final void refreshWXToken(int loginType, LaunchLoginRecord launchLoginRecord) {
        Logger.d("YSDK_USER_WX", "refreshWXToken");
        long now = System.currentTimeMillis() / 1000L;
        if (now - this.lastRefreshTime < 60L) {
            Logger.d("YSDK_USER_WX", "a refreshWXToken send less than one minute, this one is abandoned");
            return;
        }
        // The time is recorded before sending, so a refresh that fails still blocks others for a
        // minute.
        this.lastRefreshTime = (System.currentTimeMillis() / 1000L);

        LoginRequest request = new LoginRequest();
        request.timestamp = System.currentTimeMillis();
        request.loginType = loginType;
        request.loginRet = launchLoginRecord;
        LoginCallback callback = new LoginCallback(request);
        WxVerifyLoginRequest req = new WxVerifyLoginRequest(request.loginType,
                launchLoginRecord.open_id, launchLoginRecord.accessToken,
                launchLoginRecord.refreshToken, launchLoginRecord.getRegChannel(),
                0, callback);

        RequestManager.getInstance().send(req);
    }

    /**
     * Same decision as localLoginAsync but for auto login: type 9 verifies, type 10 refreshes, and
     * type 11 reports failure. It returns 0 only when a verify request was sent.
     */
    public final int tryLocalAutoLogin(LaunchLoginRecord launchLoginRecord) {
        int flag = -1;
        if ((launchLoginRecord != null) && (launchLoginRecord.ret == 0)) {
            flag = 0;
            Logger.d("YSDK_LOGIN_WX", "local auto login");

            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_AUTO_LOGIN");
            LoginRequest request = new LoginRequest();
            request.timestamp = System.currentTimeMillis();
            request.loginType = 9;
            request.loginRet = launchLoginRecord;
            LoginCallback callback = new LoginCallback(request);
            WxVerifyLoginRequest req = new WxVerifyLoginRequest(request.loginType,
                    launchLoginRecord.open_id, launchLoginRecord.accessToken,
                    launchLoginRecord.refreshToken, launchLoginRecord.getRegChannel(),
                    1, callback);

            RequestManager.getInstance().send(req);
        } else if ((launchLoginRecord != null) && (102002 == launchLoginRecord.flag)) {
            refreshWXToken(10, launchLoginRecord);
        } else {
            Logger.d("YSDK_LOGIN_WX", "local auto login fail");
            launchLoginRecord = new LaunchLoginRecord();
            launchLoginRecord.platform = 2;
            launchLoginRecord.ret = 1;
            launchLoginRecord.flag = 3100;
            launchLoginRecord.msg = "wx local token invalid";

            notifyGameLogin(launchLoginRecord, 11);
            reportLogin(11, launchLoginRecord, null, System.currentTimeMillis(), true);
        }
        return flag;
    }

    /**
     * Returns the cached record after stamping its status from the expiry times. The refresh token
     * must have more than a day left and the access token more than 30 minutes; otherwise the
     * record is marked ret 1.
     */
    public final LaunchLoginRecord getWXUserLoginRet() {
        LaunchLoginRecord launchLoginRecord = null;
        Logger.d("YSDK_USER_WX", "getWXUserLoginRet");
        try {
            // The store is read only once; later calls reuse the cache until saveLoginRet or
            // logout replaces it.
            if (cachedLoginRet == null) {
                cachedLoginRet = readLoginRetFromDb();
            }

            long now = System.currentTimeMillis() / 1000L;
            // Example: with refreshTokenExpire 200000, any time after 113600 counts as expired,
            // and the message then depends on whether a refresh token is present.
            if (now > cachedLoginRet.refreshTokenExpire - 86400L) {
                if (!StringUtils.isEmpty(cachedLoginRet.refreshToken)) {
                    Logger.d("YSDK_USER_WX", "UserLoginRet flag：" + 102003 + ";wx refresh token expired！");
                    cachedLoginRet.ret = 1;
                    cachedLoginRet.flag = 3100;
                    cachedLoginRet.msg = "wx refresh token expired!";
                } else {
                    Logger.d("YSDK_USER_WX", "UserLoginRet flag：" + 3100 + ";get login ret failed, on login recrod in db! ");
                    cachedLoginRet.ret = 1;
                    cachedLoginRet.flag = 3100;
                    cachedLoginRet.msg = "get login ret failed, on login recrod in db!";
                }
            } else if (now > cachedLoginRet.accessTokenExpire - 1800L) {
                cachedLoginRet.ret = 1;
                cachedLoginRet.flag = 102002;
                cachedLoginRet.msg = "wx access token expired！";
            } else {
                cachedLoginRet.ret = 0;
                cachedLoginRet.flag = 0;
                cachedLoginRet.msg = "wx login succ！";
            }
            return cachedLoginRet;
        } catch (Exception e) {
            Logger.e("YSDK_USER_WX", "getWXUserLoginRet " + e.getMessage());
            launchLoginRecord = new LaunchLoginRecord();
            launchLoginRecord.ret = 1;
            launchLoginRecord.flag = 102002;
            launchLoginRecord.msg = "wx access token expired！";
        }
        return launchLoginRecord;
    }

    /**
     * Replaces the cache reference with the given record and persists it, so later reads return
     * this object.
     */
    public final void saveLoginRet(LaunchLoginRecord launchLoginRecord) {
        Logger.d("YSDK_USER_WX", "save WXUserLoginRet To DB");
        cachedLoginRet = launchLoginRecord;
        UserInfoStore.saveLastLoginRet(cachedLoginRet);
    }

    public final LaunchLoginRecord readLoginRetFromDb() {
        Logger.d("YSDK_USER_WX", "read Last WXUserLoginRet Form DB");
        return UserInfoStore.loadLastLoginRet();
    }

    /**
     * Runs on looper 1 for refreshLogin. A pending record with both tokens is verified as type 7;
     * one with a code is exchanged as type 1 or 6; anything else is reported as a failed launch
     * login.
     */
    public final void launchLoginAsync() {
        Logger.d("YSDK_USER_WX", "launchLoginAsync");
        Logger.d("YSDK_LOGIN_WX", "wx launch login");

        LaunchLoginRecord launchLoginRecord = pendingLoginRet;
        // Token verification is tried before the code, so a record with both tokens and a code
        // uses the tokens.
        if ((launchLoginRecord != null) && (!StringUtils.isEmpty(launchLoginRecord.accessToken))
                && (!StringUtils.isEmpty(launchLoginRecord.refreshToken))) {
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_TOKEN_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check token");

            LoginRequest request = new LoginRequest();
            request.loginRet = launchLoginRecord;
            request.timestamp = System.currentTimeMillis();
            request.loginType = 7;

            LoginCallback callback = new LoginCallback(request);
            WxVerifyLoginRequest req = new WxVerifyLoginRequest(request.loginType,
                    launchLoginRecord.open_id, launchLoginRecord.accessToken,
                    launchLoginRecord.refreshToken, launchLoginRecord.getRegChannel(),
                    0, callback);

            RequestManager.getInstance().send(req);
        } else if ((launchLoginRecord != null) && (!StringUtils.isEmpty(launchLoginRecord.code))) {
            Logger.d("YSDK_USER_WX", "REQUEST_TICKET_WAKEUP_CODE_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check first token");

            LoginRequest request = new LoginRequest();
            request.timestamp = System.currentTimeMillis();
            if (fromWakeup) {
                request.loginType = 1;
            } else {
                request.loginType = 6;
            }
            request.loginRet = launchLoginRecord;

            LoginCallback callback = new LoginCallback(request);
            WxVerifyCodeRequest req = new WxVerifyCodeRequest("",
                    launchLoginRecord.code, request.loginType, callback);
            RequestManager.getInstance().send(req);
        } else {
            int loginType;
            if (launchLoginRecord != null) {
                Logger.d("YSDK_USER_WX", "wx login failed");

                // Reuses the pending record, so its flag and msg from the wakeup handler are kept
                // and only ret and platform change.
                launchLoginRecord = pendingLoginRet;
                launchLoginRecord.ret = 1;
                launchLoginRecord.platform = 2;
                loginType = fromWakeup ? 1 : 8;
            } else {
                Logger.d("YSDK_USER_WX", "wake up login failed, token is not good!");

                launchLoginRecord = new LaunchLoginRecord();
                launchLoginRecord.ret = 1;
                launchLoginRecord.platform = 2;
                launchLoginRecord.msg = "wake up login failed, token is not good!";
                loginType = fromWakeup ? 1 : 8;
            }
            notifyGameLogin(launchLoginRecord, loginType);
            reportLogin(loginType, launchLoginRecord, null, System.currentTimeMillis(), true);
        }

        // Cleared on every branch, so each wakeup record is used at most once.
        pendingLoginRet = null;
    }

    /**
     * Re-verifies the record as a local login with the visitor switch attached. forceRefresh makes
     * a failed reply clear the anti-addiction state. A null record does nothing.
     */
    public final void guestLogin(LaunchLoginRecord record, int visitorSwitch) {
        if (record != null) {
            Logger.d("YSDK_LOGIN_GUEST", "wx guest login visitorSwitch " + visitorSwitch + " , qId " + TextUtils.isEmpty(OrientationUtil.getQid()));
            LoginRequest request = new LoginRequest();
            request.timestamp = System.currentTimeMillis();
            request.loginType = 2;
            request.loginRet = record;
            request.forceRefresh = true;
            LoginCallback callback = new LoginCallback(request);
            WxVerifyLoginRequest check = new WxVerifyLoginRequest(
                    request.loginType, record.open_id,
                    record.accessToken, record.refreshToken,
                    record.getRegChannel(), 1, callback);
            check.setVisitorSwitch(visitorSwitch);
            RequestManager.getInstance().send(check);
        }
    }

    /**
     * Sends a user-info request with the stored open id and access token when the record is valid.
     * Otherwise it answers at once with flag 3100 to the given listener, or to the game listener
     * when none is given.
     */
    public final void queryUserInfoAsync(UserRelationListener listener) {
        Logger.d("YSDK_USER_WX", "queryUserInfoAsync");
        RelationQuery query = new RelationQuery();
        query.listener = listener;

        LaunchLoginRecord launchLoginRecord = getWXUserLoginRet();
        // An access token that is about to expire (flag 102002) counts as a failure here, and no
        // refresh is started.
        if (launchLoginRecord.ret == 0) {
            query.openId = launchLoginRecord.open_id;
            RelationQueryCallback callback = new RelationQueryCallback(query);
            WxUserInfoRequest request = new WxUserInfoRequest(launchLoginRecord.open_id,
                    launchLoginRecord.accessToken, callback);

            RequestManager.getInstance().send(request);
        } else {
            Logger.d("YSDK_USER_WX", "get local wechat record failed");
            UserRelationRet relation = new UserRelationRet();
            relation.ret = 1;
            relation.flag = 3100;
            relation.msg = "get local wechat record failed";
            relation.info_type = 1;

            relation.platform = 2;
            if (listener != null) {
                Logger.d("notify relation to :" + listener.toString());
                listener.OnRelationNotify(relation);
            } else {
                notifyGameRelation(relation);
            }

            // Ticket values across the relation reports are 0 for a direct result, 1 for a cache
            // hit, 2 for a cache miss and 4 for other server replies.
            reportUserInfo(0, relation.flag, relation.msg, launchLoginRecord.open_id, null, System.currentTimeMillis());
        }
    }

    /**
     * Turns a user-info reply into a UserRelationRet. For the same four error codes that trigger
     * the auto-login retry, it falls back to the person info cached in UserInfoStore for the
     * query's open id.
     */
    public final void queryRelationInfo(WxUserInfoResponse response, RelationQuery query) {
        Logger.d("YSDK_USER_WX", response.toString());

        UserRelationRet relation = new UserRelationRet();
        relation.info_type = 1;
        relation.platform = 2;
        if (response.ret == 0) {
            QqPerson person = response.userInfo;
            if (person != null) {
                relation.ret = 0;
                relation.flag = 0;
                relation.msg = "wx query user info succ!";
                relation.persons.add(person);
                reportUserInfo(0, relation.flag, relation.msg, query.openId, null, System.currentTimeMillis());
            } else {
                relation.ret = 1;
                relation.flag = 3201;
                relation.msg = response.toString();
                reportUserInfo(4, relation.flag, relation.msg, query.openId, null, System.currentTimeMillis());
            }
        } else if ((100000 == response.errorCode)
                || (100101 == response.errorCode)
                || (100102 == response.errorCode)
                || (-65 == response.errorCode)) {
            PersonInfo person = UserInfoStore.getPersonInfo(query.openId);
            // A cached entry counts only when it has a non-empty open id.
            if ((person != null) && (!StringUtils.isEmpty(person.openId))) {
                relation.ret = 0;
                relation.flag = 0;
                relation.msg = "wx query user info succ from local cache!";
                relation.persons.add(person);
                reportUserInfo(1, relation.flag, relation.msg, query.openId, null, System.currentTimeMillis());
            } else {
                relation.ret = 1;
                relation.flag = 100105;
                relation.msg = ("wx query user info from local cache failed!" + response.toString());
                reportUserInfo(2, relation.flag, relation.msg, query.openId, null, System.currentTimeMillis());
            }
        } else {
            relation.ret = 1;
            relation.flag = 100105;
            relation.msg = response.toString();
            reportUserInfo(4, relation.flag, relation.msg, query.openId, null, System.currentTimeMillis());
        }

        // A listener passed with the query takes precedence over the game's UserListener.
        if (query.listener != null) {
            Logger.d("notify relation to :" + query.listener.toString());
            query.listener.OnRelationNotify(relation);
        } else {
            notifyGameRelation(relation);
        }
    }

    /**
     * Stamps the game-facing login type from the internal one: 1, 6, 7 and 8 become 0; 2, 3 and 5
     * become 1; 9, 10 and 11 become 2. Any other type, such as 12, leaves the record's type
     * unchanged. A null record is replaced by a failure with flag 2004.
     */
    public void notifyGameLogin(LaunchLoginRecord launchLoginRecord, int loginType) {
        if (launchLoginRecord == null) {
            launchLoginRecord = new LaunchLoginRecord();
            launchLoginRecord.ret = 1;
            launchLoginRecord.flag = 2004;
            launchLoginRecord.msg = "notify game login ret is null";
        }

        if (isLaunchLoginType(loginType)) {
            launchLoginRecord.setLoginType(0);
        } else if (isLocalLoginType(loginType)) {
            launchLoginRecord.setLoginType(1);
        } else if (isAutoLoginType(loginType)) {
            launchLoginRecord.setLoginType(2);
        }

        Logger.d("YSDK_USER_WX", "notifyGameLogin:" + launchLoginRecord.toString());
        if (userListener != null) {
            Logger.d("YSDK_LOGIN_WX", "notify login ret " + launchLoginRecord.ret + " , flag " + launchLoginRecord.flag);
            // The conversion can start a token refresh when the record has flag 102002.
            UserLoginRet userLoginRet = toUserLoginRet(launchLoginRecord);
            userListener.OnLoginNotify(userLoginRet);
            Logger.d("YSDK_USER_WX", "mWXUserListener.OnLoginNotify");
        } else {
            Logger.w("YSDK_USER_WX", "mWXUserListener not set");
        }
    }

    /**
     * The relation is never null past the first check, so only a missing listener reaches the
     * warning.
     */
    public final void notifyGameRelation(UserRelationRet relation) {
        if (relation == null) {
            relation = new UserRelationRet();
            relation.ret = 1;
            relation.flag = -1;
            relation.msg = "notify game relation ret is null";
        }
        Logger.d("YSDK_USER_WX", "notifyGameRelation:" + relation.toString());
        if ((userListener != null) && (relation != null)) {
            userListener.OnRelationNotify(relation);
            Logger.d("YSDK_USER_WX", "mWXUserListener.OnRelationNotify");
        } else {
            Logger.w("YSDK_USER_WX", "mWXUserListener not set");
        }
    }

    /**
     * Adds the ticket to the map, creating one when it is null, and sends the user-info event.
     */
    public final void reportUserInfo(int ticket, int flag, String msg, String openId, Map map, long timestamp) {
        if (map == null) {
            map = new HashMap();
        }
        map.put("ticket", ticket + "");
        ErrorReporter.reportEvent("YSDK_User_UserInfo_WX", flag, msg, 2, openId, map, timestamp, true);
    }

    /**
     * Wraps the record for the game with platform 2 and two tokens: type 3 for the access token
     * and type 4 for the refresh token, each with its expiry. A null record yields no tokens.
     */
    public final UserLoginRet toUserLoginRet(LaunchLoginRecord record) {
        Logger.d("YSDK_USER_WX", "WXUserLoginRet2UserLoginRet");

        UserLoginRet ret = new UserLoginRet(record);
        ret.platform = 2;
        if (record != null) {
            UserToken atk = new UserToken();
            atk.type = 3;
            atk.value = record.accessToken;
            atk.expiration = record.accessTokenExpire;
            ret.token.add(atk);

            UserToken rtk = new UserToken();
            rtk.type = 4;
            rtk.value = record.refreshToken;
            rtk.expiration = record.refreshTokenExpire;
            ret.token.add(rtk);
            // A nearly expired access token is reported to the game as flag 3102 with an extended
            // message, and a refresh of the cached record is started as type 3.
            if (102002 == record.flag) {
                Logger.d("YSDK_USER_WX", "getWXUserLoginRet, access token expired, ysdk auto refresh");
                ret.flag = 3102;
                ret.msg = record.msg + "ysdk Login_CheckingToken now";
                refreshWXToken(3, cachedLoginRet);
            }
        }
        return ret;
    }

    /**
     * Picks the config for the login type, falling back to code "0" with the Default policy, and
     * sends one success or failure event with the filled parameters.
     */
    public void reportLogin(int loginType, LaunchLoginRecord record, Map map, long timestamp, boolean hasCallback) {
        LoginCodeConfig config = null;
        if (LOGIN_CONFIGS.containsKey(loginType)) {
            config = (LoginCodeConfig) LOGIN_CONFIGS.get(loginType);
        }
        if (config == null) {
            config = new LoginCodeConfig("YSDK_User_Login_FirstLogin_WX", "0", ReportPolicy.Default);
        }
        // Code "2" (types 2, 3 and 5) is replaced by "7" or "8", depending on whether the SDK
        // drives auto login.
        if ("2".equals(LoginCodeConfig.getLoginCode(config))) {
            Logger.d("YSDK_USER_WX", "auto login");
            LoginCodeConfig.setLoginCode(config, YsdkCore.getInstance().isAutoLoginByYsdk() ? "7" : "8");
        }
        if (map == null) {
            map = new HashMap();
        }
        fillLoginParams(loginType, record, LoginCodeConfig.getLoginCode(config), map);
        reportLoginEvent(record, timestamp, hasCallback, LoginCodeConfig.getClickType(config), map);
    }

    /**
     * Fills the report map in place. A failure while reading a field is logged, and the keys added
     * before it are kept.
     */
    public void fillLoginParams(int ticket, LaunchLoginRecord launchLoginRecord, String loginCode, Map map) {
        try {
            map.put("ticket", ticket + "");
            map.put("isFirst", String.valueOf(launchLoginRecord.getUserType()));
            map.put("channel", YsdkCore.getInstance().getChannel());
            map.put("regChannel", launchLoginRecord.getRegChannel());
            map.put("offerid", YsdkCore.getInstance().getOfferId());
            map.put("loginPlatform", "wx");
            map.put("loginType", loginCode);
            map.put("loginErrorCode", String.valueOf(launchLoginRecord.flag));
            map.put("loginResponseErrorCode", String.valueOf(launchLoginRecord.errorCode));
            map.put("loginIsVisitor", AntiAddictManager.getInstance().isVisitor() ? "1" : "0");
            Logger.d("loginIsVisitor" + (AntiAddictManager.getInstance().isVisitor() ? "1" : "0"));
        } catch (Exception e) {
            Logger.e("YSDK_USER_WX", e);
        }
    }

    /**
     * The flag alone decides the event kind: 0 is a success, any other value a failure.
     */
    public void reportLoginEvent(LaunchLoginRecord record, long timestamp, boolean hasCallback, ReportPolicy clickType, Map map) {
        int flag = record.flag;
        String msg = record.msg;
        String openId = record.open_id;
        if (flag != 0) {
            ErrorReporter.reportFailure(flag, msg, 2, openId, map, timestamp, hasCallback, clickType, "");
        } else {
            ErrorReporter.reportSuccess(flag, msg, 2, openId, map, timestamp, hasCallback, clickType, "");
        }
    }

    public static Map getLoginConfigs() {
        return LOGIN_CONFIGS;
    }

    /**
     * True for every type except the three timer types 9, 10 and 11.
     */
    public final boolean isNotAutoLogin(LoginRequest request) {
        if ((request.loginType != 9)
                && (request.loginType != 10) && (request.loginType != 11)) {
            return true;
        }
        return false;
    }

    public boolean isLaunchLoginType(int loginType) {
        return (loginType == 1)
                || (loginType == 6)
                || (loginType == 7)
                || (loginType == 8);
    }

    public boolean isLocalLoginType(int loginType) {
        return (loginType == 5)
                || (loginType == 2)
                || (loginType == 3);
    }

    public boolean isAutoLoginType(int loginType) {
        return (loginType == 11)
                || (loginType == 9)
                || (loginType == 10);
    }

    /**
     * Static accessor for the callback handler.
     */
    public static Handler getCallbackHandler(WxUserModule wxUserModule) {
        return wxUserModule.callbackHandler;
    }

    @Override
    public void setAutoLogin(boolean isAuto) {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLocalRecord");
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = (isAuto ? 1 : 0);
        callbackHandler.sendMessage(msg);
    }

    @Override
    public void refreshLogin() {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLaunchRecord");
        Message msg = new Message();
        msg.what = 3;
        callbackHandler.sendMessage(msg);
    }

    @Override
    public void checkLogin() {
        Logger.d("YSDK_DOCTOR", "WX not support this kind of login");
    }

    @Override
    public void setLoginRet(UserLoginRet userLoginRet) {
        if (!(userLoginRet instanceof LaunchLoginRecord)) {
            Logger.e("YSDK_CG_LOGIN", "userLoginRet type error");
            LaunchLoginRecord launchLoginRecord = new LaunchLoginRecord();
            launchLoginRecord.ret = -1;
            launchLoginRecord.flag = 8002;
            userListener.OnLoginNotify(launchLoginRecord);

            return;
        }
        LaunchLoginRecord launchLoginRecord = (LaunchLoginRecord) userLoginRet;
        handleCodeLogin(launchLoginRecord);
    }

    /**
     * A record without a code goes through tryLocalAutoLogin. One with a code is exchanged on the
     * server as type 1 after a wakeup login, or as type 6 otherwise.
     */
    public final void handleCodeLogin(LaunchLoginRecord launchLoginRecord) {
        if (TextUtils.isEmpty(launchLoginRecord.code)) {
            tryLocalAutoLogin(launchLoginRecord);
            return;
        }

        LoginRequest callbackRequest = new LoginRequest();
        callbackRequest.timestamp = System.currentTimeMillis();
        if (fromWakeup) {
            callbackRequest.loginType = 1;
        } else {
            callbackRequest.loginType = 6;
        }
        callbackRequest.loginRet = launchLoginRecord;
        LoginCallback callback = new LoginCallback(callbackRequest);
        WxVerifyCodeRequest request = new WxVerifyCodeRequest("", launchLoginRecord.code, callbackRequest.loginType, callback);
        RequestManager.getInstance().send(request);
    }

    @Override
    public void addUserListener(UserListener userListener) {
        Logger.d("YSDK_DOCTOR", "WX OK-setUserListener");
        this.userListener = userListener;
    }

    @Override
    public void addRelationListener(UserRelationListener relationListener) {
        Logger.d("YSDK_USER_WX", "WX OK-queryUserInfo");
        Message msg = this.callbackHandler.obtainMessage(4);
        msg.obj = relationListener;
        this.callbackHandler.sendMessage(msg);
    }

    /**
     * Opens the QR-code screen on the current activity and reports the scan entry with code "5".
     */
    public final void launchQRCodeActivity() {
        Logger.d("YSDK_USER_WX", "lauchQRCodeActivity ");
        Logger.d("YSDK_LOGIN_WX", "wx scanLogin");

        QRActivity.enterActivity(YsdkCore.getInstance().getActivity());
        LoginReporter.report(0, "5", ePlatform.WX);
    }

    @Override
    public Object getLoginState() {
        return wxApi;
    }
}
