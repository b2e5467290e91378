/*
 * Connects the SDK's login to the cloud-game host reached through CgSdk. onCreate registers for
 * host events and marks the host ready only if init succeeds; onStart, in the cloud environment,
 * takes the host's launch info and sends it the init result, and hooks in the sandbox host when
 * its provider is installed. Logins run through loginWithGameInfo, which hands the current CgInfo
 * to the handler for its login mode; each outcome is reported, stored as lastLogin and sent to
 * every user listener. isPlatformSupported asks the host to log in and onLoginRet completes that
 * exchange.
 */
package app.sdk.game.core.modules.user.impl.freelogin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.login.user.CloudBridge;
import app.login.user.UserModule;
import app.modules.ModuleBase;
import app.prileria.login.PrileRiaManager;
import app.report.ErrorReporter;
import app.user.LoginManager;
import auth.freelogin.FreeLoginManager;
import auth.freelogin.FreeLoginRet;
import auth.remote.event.CgInitResultRemoteEvent;
import cloud.almetro.info.CgHandlerRegistry;
import cloud.almetro.info.CgInfo;
import cloud.almetro.info.CgLoginContext;
import cloud.almetro.info.CgLoginHandler;
import cloud.almetro.info.LoginCallback;
import com.tencent.ysdk.shell.framework.YsdkCore;
import sdk.base.lib.core.common.log.Logger2;

/**
 * The "user_free_login" module: the cloud-game host's side of login, reached through CgSdk.
 * FreeLoginManager uses it both as the CloudBridge and as the free-login UserModule.
 */
public class FreeLoginModule extends ModuleBase implements CloudBridge, UserModule, CgSdkEvent {
    private static final String TAG = "YSDK_CG_LOGIN";
    private static final String SANDBOX_PROVIDER = "com.tencent.mobileqq.minibox_provider";

    /**
     * Copy-on-write lets notifyLogin iterate while listeners are added from another thread.
     */
    private final List<UserListener> userListeners = new CopyOnWriteArrayList<>();
    /**
     * Replaced whole by setGameInfo and updateGameInfo; loginWithGameInfo reads it once, so one
     * login uses one snapshot.
     */
    private volatile CgInfo gameInfo = CgInfo.getInstance();
    /**
     * Until the host sends onCloudInfo, the cloud ids come from this fresh CloudInfo.
     */
    private volatile CloudInfo cloudInfo = new CloudInfo();
    private volatile UserLoginRet lastLogin;
    /**
     * Set only when register and init both succeed; isCloudEnv and sendGameEvent check it, so with
     * a host library that failed to load they report no cloud and send nothing.
     */
    private boolean hostReady;
    /**
     * Marks that loginWith was sent; onLoginRet drops host answers while it is false and clears it
     * on the first one it takes.
     */
    private volatile boolean loginAsked;

    /**
     * Reports a free-login result; timestamp in seconds.
     */
    public static void report(UserLoginRet ret, long timestamp) {
        ErrorReporter.reportEvent("YSDK_Free_Login", ret.flag, ret.msg, ret.platform, ret.open_id, null,
                timestamp, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The host's notifications (login answers, cloud info) come to this module.
        try {
            CgSdk.getInstance().register(this);
            CgSdk.getInstance().init();
            hostReady = true;
        } catch (UnsatisfiedLinkError e) {
            Logger2.error(TAG, "cloud game host not loaded: " + e.getMessage());
        }
    }

    /**
     * Joins the launch hosts once the modules are loaded: login results go back to the cloud host,
     * the cloud host's launch info (its property "loginInfo") is taken in and the SDK's init result
     * sent to it, and a launch from the sandbox host (its provider present) is read.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Login results from any module are handed to the cloud host's login handler.
        LoginManager.addLoginListener(CgLoginHandler.getInstance()::handleLoginResult);
        if (isCloudEnv()) {
            String launchInfo = CgSdk.getInstance().getProp("loginInfo");
            // An empty or absent "loginInfo" leaves FreeLoginManager's login info untouched.
            if (!TextUtils.isEmpty(launchInfo)) {
                FreeLoginManager.getInstance().setLoginInfo(launchInfo);
            }
            // The plugin is built into this SDK, so both carry the SDK's version.
            String version = YsdkCore.getInstance().getSdkVersion();
            sendGameEvent(new CgInitResultRemoteEvent.Builder().setYsdkVersion(version).setPluginVersion(version)
                    .build().toSafeString());
        }
        Context context = YsdkCore.getInstance().getContext();
        // The sandbox host is detected by whether its content provider resolves; only then is
        // PrileRiaManager set up and given login results.
        if (context != null && context.getPackageManager().resolveContentProvider(SANDBOX_PROVIDER, 0) != null) {
            PrileRiaManager.getInstance().init();
            LoginManager.addLoginListener(PrileRiaManager.getInstance()::handleLoginRet);
        }
    }

    // CloudBridge

    @Override
    public boolean isCloudEnv() {
        // A host that failed to load is never treated as cloud, whatever CgSdk would answer.
        return hostReady && CgSdk.getInstance().isCloudGameEnv();
    }

    @Override
    public void setGameInfo(CgInfo cgInfo) {
        gameInfo = cgInfo;
    }

    @Override
    public void updateGameInfo(CgInfo cgInfo) {
        gameInfo = cgInfo;
    }

    @Override
    public void sendGameEvent(String data) {
        if (hostReady) {
            CgSdk.getInstance().sendGameEvent(data);
        }
    }

    /**
     * Asks the host to log the player in on this platform; true when the host takes the login, whose
     * answer then arrives through onLoginRet.
     */
    @Override
    public boolean isPlatformSupported(ePlatform platform) {
        if (!isCloudEnv()) {
            return false;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("platform", platform.pfStr());
            // loginChannel is 1 for WX and 0 for every other platform.
            request.put("loginChannel", platform == ePlatform.WX ? 1 : 0);
            // Set before loginWith so that an answer arriving during that call is not dropped by
            // onLoginRet.
            loginAsked = true;
            return CgSdk.getInstance().loginWith(request.toString());
        } catch (Exception e) {
            Logger2.error(TAG, "loginWith fail " + e.getMessage());
            return false;
        }
    }

    @Override
    public String getCloudChannelId() {
        return cloudInfo.channelId;
    }

    @Override
    public String getCloudPlatformId() {
        return cloudInfo.platformId;
    }

    @Override
    public String getCloudBizId() {
        return cloudInfo.bizId;
    }

    // UserModule

    @Override
    public WakeupRet parseWakeup(Intent intent) {
        return null;
    }

    @Override
    public void addUserListener(UserListener listener) {
        if (listener != null && !userListeners.contains(listener)) {
            userListeners.add(listener);
        }
    }

    @Override
    public void addRelationListener(UserRelationListener listener) {
    }

    @Override
    public void setAutoLogin(boolean autoLogin) {
        // The flag is ignored: any call starts a login from the launch info.
        loginWithGameInfo();
    }

    @Override
    public void refreshLogin() {
        loginWithGameInfo();
    }

    @Override
    public void checkLogin() {
        // Always fails with flag 8004, which also becomes lastLogin through notifyLogin.
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 8004;
        ret.msg = "free login not support this login";
        notifyLogin(ret);
    }

    @Override
    public void clearLogin() {
        // Drops the record and at once logs in again from the launch info.
        lastLogin = null;
        loginWithGameInfo();
    }

    @Override
    public void logout() {
        // Only the record is dropped; no new login starts and no listener is told.
        lastLogin = null;
    }

    @Override
    public UserLoginRet getLastLogin() {
        UserLoginRet ret = lastLogin;
        // With no record a new failure (flag 3100) is built on each call and not stored, so
        // getLoginState still gives null.
        if (ret == null) {
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "no free login record";
        }
        return ret;
    }

    @Override
    public UserLoginRet getCurrentLogin() {
        return getLastLogin();
    }

    @Override
    public Object getLoginState() {
        return lastLogin;
    }

    @Override
    public void setLoginRet(UserLoginRet loginRet) {
        // An outside result also becomes lastLogin and reaches all listeners.
        notifyLogin(loginRet);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Logs in with the launch info the host gave.
     */
    public void loginWithGameInfo() {
        CgInfo info = gameInfo;
        Logger2.info(TAG, "loginWithGameInfo mode= " + info.getLoginMode());
        // The handler is picked by the launch info's login mode and reports back through a
        // callback bound to that same info.
        CgHandlerRegistry.getHandler(info.getLoginMode()).handle(info, resultCallback(info));
    }

    /**
     * A login mode's outcome: the session's result, or the error; both are reported and told.
     */
    public LoginCallback resultCallback(final CgInfo info) {
        return new LoginCallback() {
            @Override
            public void onSuccess(CgLoginContext context) {
                FreeLoginRet ret = FreeLoginRet.fromSession(context);
                report(ret, System.currentTimeMillis() / 1000);
                notifyLogin(ret);
            }

            @Override
            public void onError(int code, String msg) {
                Logger2.error(TAG, "free login fail " + code + " " + msg);
                FreeLoginRet ret = new FreeLoginRet();
                ret.ret = 1;
                ret.flag = code;
                ret.msg = msg;
                // The platform comes from the launch info, since a failed login has no session to
                // take it from.
                ret.platform = info.getPlatform().val();
                report(ret, System.currentTimeMillis() / 1000);
                notifyLogin(ret);
            }
        };
    }

    public void notifyLogin(UserLoginRet ret) {
        // Stored before the listeners run, so a listener calling getLastLogin sees this result.
        lastLogin = ret;
        for (UserListener listener : userListeners) {
            listener.OnLoginNotify(ret);
        }
    }

    // CgSdkEvent

    @Override
    public void onCloudInfo(CloudInfo info) {
        cloudInfo = info;
    }

    /**
     * The host's answer to this module's loginWith: accepted logs in with the launch info, refused
     * is the result.
     */
    @Override
    public void onLoginRet(String json) {
        Logger2.info(TAG, "onLoginRet " + json);
        if (!loginAsked) {
            return;
        }
        loginAsked = false;
        JSONObject answer;
        try {
            answer = new JSONObject(json);
        } catch (Exception e) {
            answer = new JSONObject();
        }
        if (answer.optInt("ret", 1) == 0) {
            loginWithGameInfo();
        } else {
            UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = answer.optString("msg");
            notifyLogin(ret);
        }
    }

    @Override
    public void onMidasPayRet(String json) {
    }

    @Override
    public void onDeviceInfo(DeviceInfo info) {
    }

    @Override
    public void onClientEvent(String event) {
    }
}
