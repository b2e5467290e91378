/*
 * Implements the QQ login path of a user module: it starts interactive logins through the Tencent
 * SDK, restores and verifies stored or wake-up token records, and answers user-info queries. Most
 * public entry points post numbered messages to one of two Handlers. The handlers run
 * loginWithSdk, localLogin, autoLogin, launchLogin, cgInnerLogin, queryUserInfoInner or
 * checkTokenAndNotify, which build a LoginRequest or RelationQueryRequest and send a
 * QqTokenCheckTask or QqUserInfoTask. The response callbacks then apply tokens to the Tencent
 * instance, persist the record, run the anti-addiction check, notify the registered UserListener
 * and report the outcome. The cached localLoginRet, the wake-up launchLoginRet, the shared
 * loginListener and the tencent instance are shared state, and onCreate must run first because it
 * creates the handlers and the Tencent instance.
 */
package app.sdk.plugin.core.modules.login.user.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.base.common.OrientationUtil;
import sdk.base.lib.core.common.log.Logger2;
import app.base.util.BundleConverter;
import app.base.util.StringUtils;
import app.modules.ModuleBase;
import app.modules.antiaddict.AntiAddictManager;
import app.modules.antiaddict.callback.AntiAddictCallback;
import app.modules.login.LoginReporter;
import app.login.user.QqPerson;
import app.login.user.UserModule;
import app.sdk.plugin.core.modules.login.user.qq.store.QqLoginStore;
import app.sdk.plugin.core.modules.login.user.qq.task.QqCheckResult;
import app.sdk.plugin.core.modules.login.user.qq.task.QqTokenCheckTask;
import app.sdk.plugin.core.modules.login.user.qq.task.QqUserInfoResult;
import app.sdk.plugin.core.modules.login.user.qq.task.QqUserInfoTask;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQUserModule extends ModuleBase implements UserModule {
    private static final String TAG = "YSDK_USER_QQ";

    /**
     * Stays null when no QQ app id is configured; applyTokens then skips the SDK, and loginWithSdk
     * fails at once with flag 1005.
     */
    public Tencent tencent = null;
    public Context context = null;

    /**
     * Both handlers are null until onCreate builds them, so every method that posts a message
     * needs onCreate to have run; this one uses looper index 0 and handles only code 1.
     */
    public Handler mainHandler = null;
    /**
     * Built on looper index 1; its messages, codes 2 to 6, are dispatched by
     * handleCallbackMessage.
     */
    public Handler callbackHandler = null;

    /**
     * The single game listener for login and relation results; addUserListener replaces any
     * earlier one, and notifyLoginListener and notifyRelationListener skip the call while it is
     * null.
     */
    public UserListener userListener = null;

    /**
     * Holds the stored record read through QqLoginStore; getLocalLoginRet re-evaluates it, and
     * persistLoginRet replaces it. launchLoginRet, on the next line, holds the record that
     * parseWakeupIntent builds and that launchLogin checks.
     */
    public QqLoginRet localLoginRet = null;
    public QqLoginRet launchLoginRet = null;

    public QQUserModule() {
        super();
        moduleName = "user_qq";

        Logger2.info("YSDK_DOCTOR", "new QQUserModule");

    }
    
    @Override
    public UserLoginRet getCurrentLogin() {
        // Returns the wake-up record, not the stored one; it is null until parseWakeupIntent has
        // run, and logout sets it back to null.
        return launchLoginRet;
    }

    /**
     * One listener instance serves every interactive login. setRequest must be called before each
     * tencent.login or onActivityResultData, because the callbacks read its request for the login
     * type and the report timestamp.
     */
    public QQLoginListener loginListener = new QQLoginListener();

    @Override
    public void onCreate() {
        Logger2.info(TAG, "QQUserModule init start");

        // The app id gates creation of the Tencent instance. With an empty id the module still
        // builds its handlers and restores the local record, but calls into the SDK are skipped.
        context = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getContext();
        String appId = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getQqAppId();
        if (StringUtils.isEmpty(appId)) {
            Logger2.error("appid or appkey may be null");
        } else {
            com.tencent.ysdk.shell.framework.n.DoctorCheckPoint.qqInit();

            tencent = Tencent.createInstance(appId, context);
            Tencent.setIsPermissionGranted(true, OrientationUtil.isLandscape());
        }
        Logger2.info(TAG, "OpenSDK: 3.5.11.lite");
        Logger2.info(TAG, "QQClient: "
                + com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getPlatformClientVersion(ePlatform.QQ));
        
        Looper mainLooper = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getLooper(0);
        mainHandler = new MainHandler(mainLooper);
        Looper callbackLooper = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getLooper(1);
        callbackHandler = new CallbackHandler(callbackLooper);

        // getLocalLoginRet never returns null, so tokens are always pushed into the SDK here, even
        // from an expired or error record; applyTokens turns null strings into empty ones.
        QqLoginRet loginRet = getLocalLoginRet();
        this.localLoginRet = loginRet;
        if (null != loginRet) {
            applyTokens(loginRet.open_id, loginRet.accessToken,
                    loginRet.accessTokenExpire);
        }
        
        Logger2.info(TAG, "QQUserModule init end");
    }

    @Override
    public void onStart() {
        QqHelper.refresh();
    }
    
    @Override
    public void logout() {
        Logger2.info("YSDK_DOCTOR", "QQ OK-logout");
        // Both cached records and the stored copy are cleared before the SDK logout, so the next
        // getLocalLoginRet loads again from the store.
        localLoginRet = null;
        launchLoginRet = null;
        QqLoginStore.clear();

        // The SDK logout runs only when an instance exists and its session is valid.
        if (tencent != null && tencent.isSessionValid()) {
            tencent.logout(context);
        }
    }

    @Override
    public void checkLogin() {
        // Only logs; this call starts no login in this module.
        Logger2.info("YSDK_DOCTOR",
                "QQ not support this kind of login");
        
    }

    @Override
    public void clearLogin() {
        Logger2.info("YSDK_DOCTOR", "QQ OK-login");
        // Code 1 goes to mainHandler, whose handler runs loginWithSdk, so this call starts the
        // interactive QQ login on that handler's looper.
        Message msg = new Message();
        msg.what = 1;
        mainHandler.sendMessage(msg);
    }

    @Override
    public void setAutoLogin(boolean isAutoLogin) {
        Logger2.info("YSDK_DOCTOR",
                "QQ OK-loginWithLocalRecord");
        
        // Code 2 carries the flag as a Boolean. handleCallbackMessage runs autoLogin for true and
        // localLogin for false or for any object that is not a Boolean.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = Boolean.valueOf(isAutoLogin);
        callbackHandler.sendMessage(msg);
    }

    @Override
    public void setLoginRet(UserLoginRet userLoginRet) {
        Logger2.info("YSDK_CG_LOGIN", "loginWithCloudRecord");

        // A record of another type is rejected at once with ret -1 and flag 3100, delivered
        // straight to userListener without going through notifyLoginListener.
        if (!(userLoginRet instanceof QqLoginRet)) {
            Logger2.error("YSDK_CG_LOGIN", "userLoginRet type error");
            QqLoginRet qqUserLoginRet = new QqLoginRet();
            qqUserLoginRet.ret = -1;
            qqUserLoginRet.flag = 3100;
            userListener.OnLoginNotify(qqUserLoginRet);
        } else {
            QqLoginRet loginRet = (QqLoginRet) userLoginRet;
            loginWithCloudInner(loginRet);
        }
        
    }

    /**
     * Persisting first matters. persistLoginRet replaces localLoginRet, so the cgInnerLogin run by
     * message 6 re-reads and verifies this cloud record rather than an older one.
     */
    public final void loginWithCloudInner(QqLoginRet userLoginRet) {
        Logger2.info("YSDK_CG_LOGIN", "loginWithCloudRecordInner");

        persistLoginRet(userLoginRet);
        Logger2.info("YSDK_DOCTOR", "QQ OK-loginWithCloudRecordInner");
        
        Message msg = new Message();
        msg.what = 6;
        callbackHandler.sendMessage(msg);
    }

    @Override
    public void refreshLogin() {
        Logger2.info("YSDK_DOCTOR", "QQ OK-loginWithLaunchRecord");
        
        // Code 3 runs launchLogin, which verifies the record captured from the last wake-up
        // intent.
        Message msg = new Message();
        msg.what = 3;
        callbackHandler.sendMessage(msg);
    }

    @Override
    public void addUserListener(UserListener userListener) {
        Logger2.info("YSDK_DOCTOR", "QQ OK-setUserListener");
        this.userListener = userListener;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger2.info(TAG, "onActivityResult requestCode:" + requestCode);
        Logger2.info(TAG, "onActivityResult resultCode:" + resultCode);
        // Only request codes 11101 and 10102 are forwarded to the SDK, with a fresh type 0 request
        // on the shared listener; any other code returns false and is left unhandled here.
        if (requestCode == 11101
                || requestCode == 10102) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.timestamp = System.currentTimeMillis();
            loginRequest.loginType = 0;
            loginListener.setRequest(loginRequest);
            Tencent.onActivityResultData(requestCode, resultCode, intent, loginListener);
            return true;
        }
        return false;
    }

    @Override
    public Object getLoginState() {
        // Returns the raw Tencent instance, which is null when no app id was configured.
        return tencent;
    }

    @Override
    public UserLoginRet getLastLogin() {
        Logger2.info(TAG, "QQ OK-getLoginRecord");
        Logger2.info("YSDK.UserModule", "getLoginRecord");
        // The stored record is re-evaluated for expiry by getLocalLoginRet before conversion, so
        // callers see a ret and flag that reflect the current time.
        return toUserLoginRet(getLocalLoginRet());
    }
    
    @Override
    public WakeupRet parseWakeup(Intent intent) {
        Logger2.info("YSDK_DOCTOR", "QQ handleIntent");
        
        // An intent counts as a QQ wake-up when its platform id, read from platformId or else from
        // platform, is qq_m, or when it has a current_uin extra; anything else yields null.
        // parseWakeupIntent also replaces launchLoginRet as a side effect.
        if (intent == null) {
            return null;
        }
        Bundle intentExtras = intent.getExtras();

        String platformId = intentExtras.getString("platformId");
        if (StringUtils.isEmpty(platformId)) {
            platformId = intentExtras.getString("platform");
        }
        if ("qq_m".equals(platformId)) {
            return parseWakeupIntent(intent);
        }
        String openId = intentExtras.getString("current_uin");
        if (!(StringUtils.isEmpty(openId))) {
            return parseWakeupIntent(intent);
        }
        return null;
    }
    
    @Override
    public void addRelationListener(UserRelationListener relationListener) {
        Logger2.info(TAG, "QQ OK-queryUserInfo");
        
        // Code 4 carries the listener. queryUserInfoInner then answers this listener directly
        // instead of userListener.
        Message mainMsg = callbackHandler.obtainMessage(4);
        mainMsg.obj = relationListener;
        callbackHandler.sendMessage(mainMsg);
    }

    /**
     * Runs on mainHandler's looper. Before login starts, applyTokens blanks the open id and token
     * held by the SDK instance; the result arrives later through loginListener's callbacks.
     */
    public final void loginWithSdk() {
        com.tencent.ysdk.shell.framework.n.DoctorCheckPoint.qqLogin();
        
        int reason = 0;
        Activity activity = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getActivity();
        if ((tencent != null) && (activity != null)) {
            applyTokens("", "", 0L);
            Logger2.warn(TAG, activity.toString());
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.timestamp = System.currentTimeMillis();
            loginRequest.loginType = 0;
            loginListener.setRequest(loginRequest);
            tencent.login(activity, "all", loginListener);
        } else {
            // Without a Tencent instance or a current activity, the failure is notified and
            // reported at once with flag 1005, and reason -1 goes to LoginReporter.
            reason = -1;
            QqLoginRet qqUserLoginRet = new QqLoginRet();
            qqUserLoginRet.platform = 1;
            qqUserLoginRet.ret = 1;
            qqUserLoginRet.flag = 1005;
            qqUserLoginRet.msg = "qq sdk init failed";
            notifyLoginListener(qqUserLoginRet, 0);
            reportLogin(0, qqUserLoginRet, null, System.currentTimeMillis());
        }
        LoginReporter.report(reason, "1", ePlatform.QQ);
    }

    public final void localLogin() {
        Logger2.debug("localLoginAsync");
        int reason = 0;
        // Only a record with ret 0 after getLocalLoginRet's expiry check is sent for server
        // verification as login type 1; otherwise the listener gets flag 3100 at once. Example: a
        // stored access token that expires within the next 86400 seconds gets ret 1 and flag
        // 101001, so it fails here without a network call.
        QqLoginRet loginRet = getLocalLoginRet();
        if (loginRet == null || loginRet.ret != 0) {
            reason = -1;
            QqLoginRet qqUserLoginRet = new QqLoginRet();
            qqUserLoginRet.platform = 1;
            qqUserLoginRet.ret = 1;
            qqUserLoginRet.flag = 3100;
            qqUserLoginRet.msg = "qq local token invalid";
            notifyLoginListener(qqUserLoginRet, 1); 
            reportLogin(1, qqUserLoginRet, null, System.currentTimeMillis());
        } else {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.loginRet = loginRet;
            loginRequest.timestamp = System.currentTimeMillis();
            loginRequest.loginType = 1;
            
            TokenCheckCallback checkCallback = new TokenCheckCallback(loginRequest);
            com.tencent.ysdk.shell.framework.request.RequestManager.getInstance().send(new QqTokenCheckTask(loginRequest.loginType, loginRet, checkCallback));
        }
        // The reported login type string depends on whether the core performs auto login: 7 when
        // it does, 8 otherwise.
        LoginReporter.report(reason, com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isAutoLoginByYsdk() ? "7" : "8", ePlatform.QQ);
    }

    /**
     * Follows the same flow as localLogin but uses login type 2, which changes how the check
     * result is handled. Success persists silently, and token errors 100000, 100101, 100102 and
     * -65 are dropped without any callback.
     */
    public final void autoLogin() {
        Logger2.debug("autoLoginAsync");
        int reason = 0;
        QqLoginRet loginRet = getLocalLoginRet();
        if (null == loginRet || loginRet.ret != 0) {
            reason = -1;
            QqLoginRet qqUserLoginRet = new QqLoginRet();
            qqUserLoginRet.platform = 1;
            qqUserLoginRet.ret = 1;
            qqUserLoginRet.flag = 3100;
            qqUserLoginRet.msg = "qq local token invalid";
            notifyLoginListener(qqUserLoginRet, 2);
            reportLogin(2, qqUserLoginRet, null, System.currentTimeMillis());
        } else {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.loginRet = loginRet;
            loginRequest.timestamp = System.currentTimeMillis();
            loginRequest.loginType = 2;
            TokenCheckCallback callback = new TokenCheckCallback(loginRequest);
            QqTokenCheckTask task = new QqTokenCheckTask(loginRequest.loginType, loginRet, callback);
            com.tencent.ysdk.shell.framework.request.RequestManager.getInstance().send(task);
        }
        LoginReporter.report(reason, "2", ePlatform.QQ);

    }

    /**
     * Verifies the record just saved by loginWithCloudInner as login type 0, the same type as an
     * interactive login, and makes no LoginReporter call.
     */
    public final void cgInnerLogin() {
        Logger2.debug("cgInnerLoginAsync");
        QqLoginRet loginRet = getLocalLoginRet();
        if (loginRet == null || loginRet.ret != 0) {
            QqLoginRet qqUserLoginRet = new QqLoginRet();
            qqUserLoginRet.platform = 1;
            qqUserLoginRet.ret = 1;
            qqUserLoginRet.flag = 3100;
            qqUserLoginRet.msg = "qq local token invalid";
            notifyLoginListener(qqUserLoginRet, 0); 
            reportLogin(0, qqUserLoginRet, null, System.currentTimeMillis());
        } else {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.loginRet = loginRet;
            loginRequest.timestamp = System.currentTimeMillis();
            loginRequest.loginType = 0;
            
            TokenCheckCallback checkCallback = new TokenCheckCallback(loginRequest);
            QqTokenCheckTask task = new QqTokenCheckTask(loginRequest.loginType, loginRet, checkCallback);
            com.tencent.ysdk.shell.framework.request.RequestManager.getInstance().send(task);
        }
    }
    
    /**
     * Pushes an absolute expiry in epoch seconds to the SDK as a string holding the remaining
     * lifetime. Example: expiry 1000086400 at now 1000000000 gives "86400"; the expiry of 0 that
     * loginWithSdk passes gives a negative number.
     */
    public final void applyTokens(String open_id, String accessToken,
            long accessTokenExpire) {
        if (null == open_id) {
            open_id = "";
        }
        if (null == accessToken) {
            accessToken = "";
        }
        if (tencent != null) {
            tencent.setOpenId(open_id);
            // remaining lifetime in seconds
            long expire = accessTokenExpire
                    - (System.currentTimeMillis() / 1000);
            tencent.setAccessToken(accessToken, expire + "");
        }
    }

    /**
     * Needs parseWakeupIntent to have stored a record with ret 0, which happens only when the
     * intent held both atoken and ptoken. A record with ret 0 but a platform other than 1 gets
     * neither a check nor a listener callback.
     */
    public final void launchLogin() {
        int reason = 0;
        if (null == launchLoginRet
                || launchLoginRet.ret != 0) {
            reason = -1;
            QqLoginRet qqUserLoginRet = new QqLoginRet();
            qqUserLoginRet.platform = 1;
            qqUserLoginRet.ret = 1;
            qqUserLoginRet.flag = 3100;
            qqUserLoginRet.msg = "qq launch token invalid";
            notifyLoginListener(qqUserLoginRet, 3); 
            reportLogin(3, qqUserLoginRet, null, System.currentTimeMillis());
        } else {
            if(launchLoginRet.platform == 1) {
                checkLaunchToken(launchLoginRet);
            }
            
        }
        LoginReporter.report(reason, "4", ePlatform.QQ);
    }

    /**
     * Loads the record lazily and rewrites its ret and flag on every call according to the current
     * time, changing the cached object that callers also hold. If the store yields null, the
     * toString call throws, and any exception returns a fresh error record with flag 101000, so
     * the result is never null.
     */
    public final QqLoginRet getLocalLoginRet() {
        Logger2.info(TAG, "getQQUserLoginRet");
        try {
            if (localLoginRet == null) {
                Logger2.info("YSDK.UserModule", "qqUserModule getLoginRecord == null");
                localLoginRet = readStoredLoginRet();
                Logger2.info("YSDK.UserModule", "qqUserModule mLocalLoginRet= "
                        + localLoginRet.toString());
            }

            // tokens count as expired one day (access) or half a day (pay) early
            long currTime = System.currentTimeMillis() / 1000;
            // Example: at now 1000000000, an access expiry of 1000050000 falls within 86400
            // seconds and gives flag 101001. With an access expiry of 1000200000 and a pay expiry
            // of 1000030000, the pay check hits instead and gives flag 101002.
            if (currTime > localLoginRet.accessTokenExpire
                    - 86400L) {
                Logger2.info("YSDK.UserModule", "getLoginRecord 2");
                localLoginRet.ret = 1;
                localLoginRet.flag = 101001;
            } else if (currTime > localLoginRet.payTokenExpire
                    - 43200L) {
                Logger2.info("YSDK.UserModule", "getLoginRecord 3");
                localLoginRet.ret = 1;
                localLoginRet.flag = 101002;
            } else {
                Logger2.info("YSDK.UserModule", "getLoginRecord 4");
                localLoginRet.ret = 0;
                localLoginRet.flag = 0;
            }
            Logger2.info(TAG, "getQQUserLoginRet：" + localLoginRet.flag);
            return localLoginRet;

        } catch (Exception e) {
            Logger2.error(TAG, "getQQUserLoginRet " + e.getMessage());
            QqLoginRet userLoginRet = new QqLoginRet();
            userLoginRet.ret = 1;
            userLoginRet.flag = 101000;
            userLoginRet.msg = "token empty";
            return userLoginRet;
        }

    }

    public final QqLoginRet readStoredLoginRet() {
        Logger2.info(TAG, "read Last QQUserLoginRet Form DB");
        return QqLoginStore.load();
    }

    /**
     * Replaces the cached record as well as the stored one, so later getLocalLoginRet calls use
     * this object without reading the store.
     */
    public final void persistLoginRet(QqLoginRet qqUserLoginRet) {
        Logger2.info(TAG, "save QQUserLoginRet To DB");
        localLoginRet = qqUserLoginRet;
        QqLoginStore.save(qqUserLoginRet);
    }

    /**
     * Adds two tokens in a fixed order: type 1 carries the access token and its expiry, and type 2
     * carries the pay token and its expiry. With a null input, only platform 1 is set on the
     * result.
     */
    public final UserLoginRet toUserLoginRet(QqLoginRet qqUserLoginRet) {
        Logger2.info(TAG, "QQUserLoginRet2UserLoginRet");
        UserLoginRet userLoginRet = new UserLoginRet(qqUserLoginRet);
        userLoginRet.platform = 1;
        if (qqUserLoginRet != null) {
        	UserToken tokenOfTypeQQ = new UserToken();
            tokenOfTypeQQ.type = 1;
            tokenOfTypeQQ.value = qqUserLoginRet.accessToken;
            tokenOfTypeQQ.expiration = qqUserLoginRet.accessTokenExpire;
            userLoginRet.token.add(tokenOfTypeQQ);
            UserToken tokenOfTypePay = new UserToken();
            tokenOfTypePay.type = 2;
            tokenOfTypePay.value = qqUserLoginRet.payToken;
            tokenOfTypePay.expiration = qqUserLoginRet.payTokenExpire;
            userLoginRet.token.add(tokenOfTypePay);
        }
        return userLoginRet;
    }

    /**
     * Used when a relation query carried no listener of its own; a null result or a missing game
     * listener means no call.
     */
    public final void notifyRelationListener(UserRelationRet userRelationRet) {
        if (this.userListener != null && userRelationRet != null) {
            userListener.OnRelationNotify(userRelationRet);
        }
    }

    /**
     * A null record is replaced by a failure with flag 1002. Login types 0, 1 and 2 are set on the
     * record unchanged, and type 3, the wake-up path, is set as 0; any other value leaves the
     * record's login type as it was.
     */
    public final void notifyLoginListener(QqLoginRet qqUserLoginRet, int loginType) {
        if (qqUserLoginRet == null) {
            qqUserLoginRet = new QqLoginRet();
            qqUserLoginRet.ret = 1;
            qqUserLoginRet.flag = 1002;
            qqUserLoginRet.msg = "notify game login ret is null";
        }
        if (0 == loginType) {
            qqUserLoginRet.setLoginType(0);
        } else if (1 == loginType) {
            qqUserLoginRet.setLoginType(1);
        } else if (2 == loginType) {
            qqUserLoginRet.setLoginType(2);
        } else if (3 == loginType) {
            qqUserLoginRet.setLoginType(0);
        } 
        // The record is converted with toUserLoginRet, so the game receives both the access and
        // the pay token.
        if (this.userListener != null && qqUserLoginRet != null) {
            UserLoginRet userLoginRet = toUserLoginRet(qqUserLoginRet);
            userListener.OnLoginNotify(userLoginRet);
        }
    }

    /**
     * Maps the internal type to the reported login type string: 0 gives 1 with the Click policy, 1
     * gives 7 or 8 depending on core auto login, 2 gives 3, 3 gives 4, and anything else gives 0
     * with the Default policy. The flag decides the outcome: flag 0 is reported as success and any
     * other flag as failure.
     */
    public final void reportLogin(int type, QqLoginRet loginRet, Map extras, long timestamp) {
        Logger2.debug("reportQQLogin");
        ReportPolicy reportPolicy = ReportPolicy.Default;
        String loginType = "0";
        if (type == 0) {
            loginType = "1";
            reportPolicy = ReportPolicy.Click;
        } else if (type == 1) {
            loginType = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isAutoLoginByYsdk() ? "7" : "8";
            reportPolicy = ReportPolicy.Default;
        } else if (type == 2) {
            loginType = "3";
            reportPolicy = ReportPolicy.Default;
        } else if (type == 3) {
            loginType = "4";
            reportPolicy = ReportPolicy.Default;
        }

        int retcode = loginRet.flag;
        String remark = loginRet.msg;
        int platform = loginRet.platform;
        String openId = loginRet.open_id;

    
            // The extras map is filled in place, so a map passed by the caller, such as the one
            // VisitorLoginCallback holds, gains these keys. An exception while filling is printed,
            // and reporting still goes ahead with whatever keys were set.
            try {
            	if(extras == null) {
                    extras = new HashMap();
                }

                extras.put("ticket", "" + type);
                extras.put("isFirst", String.valueOf(loginRet.getUserType()));
                extras.put("channel", com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getChannel());
                extras.put("regChannel", loginRet.getRegChannel());
                extras.put("offerid", com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getOfferId());
                extras.put("loginType", loginType);
                extras.put("loginPlatform", "qq");
                extras.put("loginErrorCode", String.valueOf(loginRet.flag));
                extras.put("loginResponseErrorCode", String.valueOf(loginRet.errorCode));
                extras.put("loginIsVisitor", AntiAddictManager.getInstance().isVisitor() ? "1" : "0");
                Logger2.debug("loginIsVisitor" + (AntiAddictManager.getInstance().isVisitor() ? "1" : "0"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        if (retcode == 0) {
            ErrorReporter.reportSuccess(retcode, remark, platform, openId, extras, timestamp, true, reportPolicy, "");
        } else {
            ErrorReporter.reportFailure(retcode, remark, platform, openId, extras, timestamp, true, reportPolicy, "");
        }

    }

    /**
     * The ticket extra records which relation branch produced the event: 0 server success, 1 cache
     * success, 2 cache miss, 3 no valid login, 4 any other failure.
     */
    public final void reportUserInfo(int type, int retcode, String remark, String openId, Map extras, long timestamp) {
        if (extras == null) {
            extras = new HashMap();
        }
        extras.put("ticket", "" + type);
        ErrorReporter.reportEvent("YSDK_User_UserInfo_QQ", retcode, remark, 1, openId, extras, timestamp, true);
    }

    /**
     * Reached through message 5 from VisitorLoginCallback.onVisitorSwitch, with that error code
     * used as the task's retry count. notifyGame true is passed to checkAntiAddict as its last
     * argument. A null record is ignored.
     */
    public final void checkTokenAndNotify(QqLoginRet loginRet, int retry) {
        if (loginRet != null) {
            LoginRequest request = new LoginRequest();
            request.loginRet = loginRet;
            request.timestamp = System.currentTimeMillis();
            request.loginType = 0;
            request.notifyGame = true;
            
            TokenCheckCallback callback = new TokenCheckCallback(request);
            QqTokenCheckTask task = new QqTokenCheckTask(request.loginType, loginRet, callback);
            task.setRetryCount(retry);
            com.tencent.ysdk.shell.framework.request.RequestManager.getInstance().send(task);
        }
    }
    
    /**
     * Type 3 requests reach the game as login type 0 but are reported as login type 4.
     */
    public final void checkLaunchToken(QqLoginRet loginRet) {
        LoginRequest request = new LoginRequest();
        request.loginRet = loginRet;
        request.timestamp = System.currentTimeMillis();
        request.loginType = 3;
        
        TokenCheckCallback callback = new TokenCheckCallback(request);
        QqTokenCheckTask task = new QqTokenCheckTask(request.loginType, loginRet, callback);
        com.tencent.ysdk.shell.framework.request.RequestManager.getInstance().send(task);
    }
    
    /**
     * The query needs a record with ret 0. Its open id and access token go to QqUserInfoTask, and
     * the open id is kept in the request for reporting and for the cache lookup on failure.
     */
    public final void queryUserInfoInner(UserRelationListener listener) {
        Logger2.debug("queryUserInfoAsync");
        QqLoginRet loginRet = getLocalLoginRet();
        if(loginRet != null && loginRet.ret == 0) {
            QqLoginRet ret = getLocalLoginRet();
            RelationQueryRequest request = new RelationQueryRequest();
            request.timestamp = System.currentTimeMillis();
            request.openId = ret.open_id;
            request.listener = listener;
            RelationQueryCallback callback = new RelationQueryCallback(request);
            com.tencent.ysdk.shell.framework.request.RequestManager.getInstance().send(new QqUserInfoTask(ret.open_id, ret.accessToken, callback));
        } else {
            // Without a valid login the result fails with info type 1 and flag 3100, goes to the
            // given listener or else to userListener, and is reported with ticket 3.
            UserRelationRet relationRet = new UserRelationRet();
            relationRet.info_type = 1;
            relationRet.platform = 1;
            relationRet.ret = 1;
            relationRet.flag = 3100;
            if (listener != null) {
                Logger2.debug("notify relation to :" + listener.toString());
                listener.OnRelationNotify(relationRet);
            } else {
                notifyRelationListener(relationRet);
            }
            reportUserInfo(3, relationRet.flag, relationRet.msg, loginRet.open_id, null, System.currentTimeMillis());
        }
    }
    
    /**
     * Builds one relation result from the server answer. Code 0 with a person succeeds, code 0
     * without a person fails with flag 3201, and a nonzero code either falls back to the person
     * that QqLoginStore cached or fails with flag 100105.
     */
    public final void handleRelationResult(QqUserInfoResult userInfoResult, RelationQueryRequest request) {
        UserRelationRet relationRet = new UserRelationRet();
        relationRet.info_type = 1;
        relationRet.platform = 1;
        if (userInfoResult.code == 0) {
            QqPerson person = userInfoResult.person;
            if (person == null) {
                relationRet.ret = 1;
                relationRet.flag = 3201;
                relationRet.msg = userInfoResult.toString();
                reportUserInfo(4, relationRet.flag, relationRet.msg, request.openId, null, request.timestamp);
            } else {
                relationRet.ret = 0;
                relationRet.flag = 0;
                relationRet.msg = "qq query user info succ!";
                relationRet.persons.add(person);
                reportUserInfo(0, relationRet.flag, relationRet.msg, request.openId, null, request.timestamp);
            }
        } else {
            switch (userInfoResult.errorCode) {
            // token related errors fall back to the cached person info
            case 100000:
            case 100101:
            case 100102:
            case -65:
                // A cached entry counts only when it exists and has a non-empty openId; otherwise
                // flag 100105 is returned with the server result appended to the message.
                PersonInfo personInfo = QqLoginStore.loadPersonInfo(request.openId);

                if (personInfo == null || StringUtils.isEmpty(personInfo.openId)) {
                    relationRet.ret = 1;
                    relationRet.flag = 100105;

                    relationRet.msg = "qq query user info from local cache failed!" + userInfoResult.toString();
                    reportUserInfo(2, relationRet.flag, relationRet.msg, request.openId, null, request.timestamp);
                } else {
                    relationRet.ret = 0;
                    relationRet.flag = 0;
                    relationRet.msg = "qq query user info succ from local cache!";
                    relationRet.persons.add(personInfo);
                    reportUserInfo(1, relationRet.flag, relationRet.msg, request.openId, null,
                            request.timestamp);
                }
                break;
            default:
                relationRet.ret = 1;
                relationRet.flag = 100105;
                relationRet.msg = userInfoResult.toString();
                reportUserInfo(4, relationRet.flag, relationRet.msg, request.openId, null, request.timestamp);
                break;
            }
        }
        // A listener passed with the query takes precedence over userListener, and only one of
        // them is called.
        if (request.listener != null) {
            Logger2.debug("notify relation to :" + request.listener.toString());
            request.listener.OnRelationNotify(relationRet);
        } else {
            notifyRelationListener(relationRet);
        }
    }

    /**
     * Dispatches callbackHandler messages: 2 local or auto login, 3 wake-up login, 4 user info
     * query, 5 token recheck after a visitor switch, 6 cloud record login. Unknown codes are
     * ignored.
     */
    public final void handleCallbackMessage(Message msg) {
        switch (msg.what) {
        case 2:
            if (msg.obj instanceof Boolean && (Boolean) msg.obj) {
                Logger2.warn(TAG, "localLoginAsync is auto!!!");
                autoLogin();
            } else {
                Logger2.warn(TAG, "localLoginAsync is not auto!!!");
                localLogin();
            }
            break;
        case 3:
            launchLogin();
            break;
        case 4:
            UserRelationListener relationListener = null;
            if (msg.obj instanceof UserRelationListener) {
                relationListener = (UserRelationListener) msg.obj;
            } else {
                Logger2.warn(TAG, "queryUserInfoAsync listener is null");
            }
            queryUserInfoInner(relationListener);
            break;
        case 5:
            // A code 5 message without a QqLoginRet object is dropped without any callback.
            if (msg.obj instanceof QqLoginRet) {
                checkTokenAndNotify((QqLoginRet) msg.obj, msg.arg1);
            }
            break;
        case 6:
            cgInnerLogin();
            break;
        default:
            break;
        }
    }

    /**
     * Takes the open id from openid or else from current_uin, returns all extras as ext_info, and
     * replaces launchLoginRet as a side effect. Tokens are accepted only when both atoken and
     * ptoken are non-empty, with expiries counted from now. Example: at now 1000000000 the access
     * expiry becomes 1007776000 and the pay expiry 1000518400.
     */
    public final WakeupRet parseWakeupIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        String openId = bundle.getString("openid");
        if (StringUtils.isEmpty(openId)) {
            openId = bundle.getString("current_uin");
        }
        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.platform = 1;
        wakeupRet.open_id = openId;
        wakeupRet.ext_info = BundleConverter.toMap(bundle);

        QqLoginRet userLoginRet = new QqLoginRet();
        userLoginRet.platform = 1;
        userLoginRet.open_id = openId;

        String accessToken = bundle.getString("atoken");
        String payToken = bundle.getString("ptoken");
        if (!StringUtils.isEmpty(accessToken)
                && !StringUtils.isEmpty(payToken)) {
            // access token valid for 90 days, pay token for 6 days
            long currTime = System.currentTimeMillis() / 1000;
            userLoginRet.flag = 103002;
            userLoginRet.accessToken = accessToken;
            userLoginRet.accessTokenExpire = currTime
                    + (7776000L);
            userLoginRet.payToken = payToken;
            userLoginRet.payTokenExpire = currTime
                    + 518400L;
            userLoginRet.ret = 0;
            userLoginRet.flag = 0;
        }
        // pfKey is copied only when present, so an empty extra leaves the record's default in
        // place.
        String pfKey = bundle.getString("pfKey");
        if (!StringUtils.isEmpty(pfKey)) {
            userLoginRet.pf_key = pfKey;
        }
        this.launchLoginRet = userLoginRet;
        return wakeupRet;
    }

    /**
     * Carries one verification through its callbacks. loginType picks the notify and report
     * mapping, timestamp is the report time, loginRet is filled before the check task is sent, and
     * notifyGame marks the recheck after a visitor switch.
     */
    public class LoginRequest {
        public long timestamp = 0;
        public int loginType = 0; 
        public QqLoginRet loginRet = null;
        public boolean notifyGame = false;
    }

    public class QQLoginListener implements IUiListener {
        public LoginRequest request = null;

        public void setRequest(LoginRequest request) {
            this.request = request;
        }

        /**
         * Parses the SDK login JSON into a record. A non-empty access_token gives ret 0 and a
         * server token check with the same request; an empty one is notified and reported with
         * flag 101000. The access expiry is expires_in seconds added to now, and the pay token
         * gets a fixed lifetime of 518400 seconds.
         */
        @Override
        public void onComplete(Object response) {
            Logger2.debug("QQLoginCallback onComplete");
            
            // A response that is not JSON is only reported, with flag 101003; the listener
            // receives no callback in this branch.
            if (!(response instanceof JSONObject)) {
                String debugMessage = "QQLoginCallback onComplete ，arg0 instanceof JSONObject ";
                Logger2.info(" YSDK_LOGIN_QQ", "qq login callback obj err");
                Logger2.debug(debugMessage);
                QqLoginRet ret = new QqLoginRet();
                ret.ret = 1;
                ret.flag = 101003;
                ret.msg = debugMessage;
                reportLogin(request.loginType, ret, null, request.timestamp);
                return;
            }
            try {
                JSONObject jo = (JSONObject) response;

                String accessToken = jo.optString("access_token");
                String expires = jo.optString("expires_in");

                // A missing or non-numeric expires_in makes parseInt throw, and missing pay_token,
                // pf or pfkey keys make getString throw; both land in the catch below as flag
                // 101003.
                long expireTimeInSecond = Integer.parseInt(expires);

                QqLoginRet userLoginRet = new QqLoginRet();

                userLoginRet.open_id = jo.optString("openid");
                long currentTimeInSecond = System.currentTimeMillis() / 1000;
                if (TextUtils.isEmpty(accessToken)) {
                    userLoginRet.ret = 1;
                    userLoginRet.flag = 101000;
                } else {
                    userLoginRet.ret = 0;
                    userLoginRet.flag = 0;
                    userLoginRet.accessToken = accessToken;
                    userLoginRet.accessTokenExpire = currentTimeInSecond
                            + expireTimeInSecond;
                }
                userLoginRet.payToken = jo.getString("pay_token");
                userLoginRet.payTokenExpire = currentTimeInSecond
                        + 518400L;
                userLoginRet.pf = jo.getString("pf");
                userLoginRet.pf_key = jo.getString("pfkey");
                userLoginRet.create_timestamp = System.currentTimeMillis();

                if (userLoginRet.ret == 0) {
                    Logger2.info(" YSDK_LOGIN_QQ", "check token");
                    // The request object is reused, so the loginType and timestamp set through
                    // setRequest carry through to the check callback.
                    request.loginRet = userLoginRet;
                    TokenCheckCallback callback = new TokenCheckCallback(request);
                    QqTokenCheckTask task = new QqTokenCheckTask(request.loginType, userLoginRet, callback);
                    com.tencent.ysdk.shell.framework.request.RequestManager.getInstance().send(task);
                } else {
                    Logger2.info(" YSDK_LOGIN_QQ", "token empty");

                    notifyLoginListener(userLoginRet, request.loginType); 
                    reportLogin(request.loginType, userLoginRet, null, request.timestamp);
                }

            } catch (Exception e) {
                e.printStackTrace();
                QqLoginRet userLoginRet = new QqLoginRet();
                userLoginRet.platform = 1;
                userLoginRet.ret = 1;
                userLoginRet.flag = 101003;
                userLoginRet.msg = e.toString();
                notifyLoginListener(userLoginRet, request.loginType); 
                reportLogin(request.loginType, userLoginRet, null, request.timestamp);
            }
        }

        @Override
        public void onError(UiError error) {

            // SDK errors become flag 1002, with the SDK's code and detail in the message.
            QqLoginRet userLoginRet = new QqLoginRet();
            userLoginRet.platform = 1;
            userLoginRet.ret = 1;
            userLoginRet.flag = 1002;
            userLoginRet.msg = "QQLoginCallback onError " + error.errorCode
                    + " " + error.errorDetail;
            notifyLoginListener(userLoginRet, request.loginType); 
            reportLogin(request.loginType, userLoginRet, null, request.timestamp);
        }

        @Override
        public void onCancel() {
            Logger2.debug("QQLoginCallback onCancel");
            // A cancel is notified and reported as flag 1001 under the login type of the current
            // request.
            QqLoginRet userLoginRet = new QqLoginRet();
            userLoginRet.ret = 1;
            userLoginRet.flag = 1001;
            userLoginRet.msg = "qq login user canceled";
            notifyLoginListener(userLoginRet, request.loginType); 
            reportLogin(request.loginType, userLoginRet, null, request.timestamp);
        }

        @Override
        public void onWarning(int code) {
            // Warnings are only logged and do not end the login.
            Logger2.info(TAG, "QQLoginCallback onWarning " + code);
        }
    }

    public class RelationQueryRequest {
        public long timestamp = 0;
        public String openId = "";
        public UserRelationListener listener = null;
    }

    /**
     * Receives the QqTokenCheckTask result and, based on the request's login type, picks one of
     * four outcomes: silent persistence, the anti-addiction flow, normal success or failure.
     */
    public class TokenCheckCallback implements com.tencent.ysdk.shell.framework.request.ResponseCallback {
        public LoginRequest request;

        public TokenCheckCallback(LoginRequest request) {
            this.request = request;
        }

        @Override
        public void onResponse(Object result) {
            handleCheckResult((QqCheckResult) result);
        }

        // token related errors during auto login are ignored
        public final boolean isSkippableError(QqCheckResult ret) {
            if(request.loginType == 2){
                if (100000 == ret.errorCode
                        || 100101 == ret.errorCode
                        || 100102 == ret.errorCode
                        || -65 == ret.errorCode) {
                    return true;
                }
            }
            return false;
        }
        
        public void handleCheckResult(QqCheckResult ret) {
            if (ret.code == 0) {
                // applyCheckResult is called on the request's record first, so the reporting,
                // token and persisting steps below use the updated record.
                request.loginRet.applyCheckResult(ret);

                Map extras = new HashMap();
                extras.put("isFirst", String.valueOf(ret.firstLogin));

                if (request.loginType == 2) {
                    // auto login stores the refreshed record without notifying the listener
                    reportLogin(request.loginType, request.loginRet, extras, request.timestamp);
                    applyTokens(request.loginRet.open_id, request.loginRet.accessToken, request.loginRet.accessTokenExpire);
                    persistLoginRet(request.loginRet);
                    return;
                }

                // When checkAntiAddict returns true, the outcome is left to loginCallback, whose
                // handlers do the reporting, persisting and notifying, and nothing more happens
                // here.
                VisitorLoginCallback loginCallback = new VisitorLoginCallback(request, extras);
                if (AntiAddictManager.getInstance().checkAntiAddict(ret.antiAddictInfo, ret.antiAddictExtra, loginCallback,
                        request.notifyGame)) {
                    return;
                }

                // Tokens go into the SDK and the record is persisted before the game is notified,
                // so a game that calls getLastLogin from its callback already sees the new record.
                reportLogin(request.loginType, request.loginRet, extras, request.timestamp);

                applyTokens(request.loginRet.open_id, request.loginRet.accessToken, request.loginRet.accessTokenExpire);
                persistLoginRet(request.loginRet);
                notifyLoginListener(request.loginRet, request.loginType);

            } else {
                if (isSkippableError(ret)) {
                    return;
                }

                // Failures are rebuilt as a fresh record with flag 100105 that keeps only the
                // server's error code, message and open id.
                QqLoginRet loginRet = new QqLoginRet();
                loginRet.ret = 1;
                loginRet.flag = 100105;
                loginRet.errorCode = ret.errorCode;
                loginRet.msg = ret.msg;
                loginRet.open_id = request.loginRet.open_id;
                notifyLoginListener(loginRet, request.loginType);
                reportLogin(request.loginType, loginRet, null, request.timestamp);

                // The visitor flag is cleared only for requests built by checkTokenAndNotify,
                // which is the retry path started from VisitorLoginCallback.onVisitorSwitch.
                if (request.notifyGame) {
                    AntiAddictManager.getInstance().clearAntiAddict();
                }
            }
        }
    }

    /**
     * Finishes a login after the anti-addiction check, using the request and extras saved by
     * handleCheckResult; each outcome notifies and reports under the original login type.
     */
    public class VisitorLoginCallback implements AntiAddictCallback {
        public LoginRequest request = null;
        public Map extras = null;

        public VisitorLoginCallback(LoginRequest request, Map extras) {
            this.request = request;
            this.extras = extras;
        }

        /**
         * Forces the record to success and marks it as a visitor login before applying, persisting
         * and notifying.
         */
        @Override
        public void onPassed() {
            request.loginRet.ret = 0;
            request.loginRet.flag = 0;
            request.loginRet.msg = "visitor login";
            applyTokens(request.loginRet.open_id,request.loginRet.accessToken,request.loginRet.accessTokenExpire);
            persistLoginRet(request.loginRet);
            notifyLoginListener(request.loginRet, request.loginType);
            reportLogin(request.loginType, request.loginRet, extras, request.timestamp);
        }

        /**
         * The real-name outcomes mark the record as failed with flag 3101 here or 3103 below, and
         * neither one applies tokens or persists the record.
         */
        @Override
        public void onUnregistered() {
            request.loginRet.ret = 1;
            request.loginRet.flag = 3101;
            request.loginRet.msg = "user not register realname";
            notifyLoginListener(request.loginRet, request.loginType);
            reportLogin(request.loginType, request.loginRet, extras, request.timestamp);
        }

        @Override
        public void onNeedRegister() {
            request.loginRet.ret = 1;
            request.loginRet.flag = 3103;
            request.loginRet.msg = "user need register realname";
            notifyLoginListener(request.loginRet, request.loginType);
            reportLogin(request.loginType, request.loginRet, extras, request.timestamp);
        }

        /**
         * Does not finish the login here. It posts code 5, so checkTokenAndNotify reruns the token
         * check on callbackHandler's looper with the error code as the retry count.
         */
        @Override
        public void onVisitorSwitch(int errorCode) {
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = errorCode;
            msg.obj = request.loginRet;
            callbackHandler.sendMessage(msg);
        }

        /**
         * The ret and flag set by the token check are kept, and hasAddictInstructions is set on
         * the record before the game is notified.
         */
        @Override
        public void onInstructions(AntiAddictRet antiRet) {
            applyTokens(request.loginRet.open_id,request.loginRet.accessToken,request.loginRet.accessTokenExpire);
            persistLoginRet(request.loginRet);
            request.loginRet.hasAddictInstructions = true;
            notifyLoginListener(request.loginRet, request.loginType);
            reportLogin(request.loginType, request.loginRet, extras, request.timestamp);
        }

    }
    
    /**
     * Casts the task result to QqUserInfoResult and hands it, together with the saved request, to
     * handleRelationResult.
     */
    public class RelationQueryCallback implements com.tencent.ysdk.shell.framework.request.ResponseCallback {
        public RelationQueryRequest request;
        
        public RelationQueryCallback(RelationQueryRequest request) {
            this.request = request;
        }
        @Override
        public void onResponse(Object ret) {
            onQueryResult((QqUserInfoResult) ret);
        }
        
        public void onQueryResult(QqUserInfoResult userInfoResult) {
            handleRelationResult(userInfoResult, request);
        }
    }
    
    /**
     * Handles only code 1, posted by clearLogin, by running loginWithSdk on this handler's looper.
     */
    public class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                loginWithSdk();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Forwards every message to handleCallbackMessage, so all callbackHandler work runs one
     * message at a time on its looper.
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
}
