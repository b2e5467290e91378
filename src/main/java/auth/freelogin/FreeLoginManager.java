/*
 * Process-wide singleton that connects a game's login calls to the module registered as
 * "user_free_login", which it looks up lazily both as a UserModule for login actions and as a
 * CloudBridge for cloud-game info and ids. setLoginInfo parses the launch string into a CgInfo and
 * pushes it to the bridge when one exists. login, loginWithMemory and the other actions forward to
 * the delegate and log an error when it is missing. The instance registers itself as the
 * delegate's UserListener, so login results come back through OnLoginNotify, which stamps the
 * platform chosen by the latest login call and forwards the result to the caller's listener.
 */
package auth.freelogin;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import sdk.base.lib.core.common.log.Logger2;
import app.base.util.BundleConverter;
import app.login.user.CloudBridge;
import app.login.user.UserModule;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import app.sdk.game.core.modules.user.impl.freelogin.FreeLoginModule;
import cloud.almetro.info.CgInfo;
import cloud.almetro.info.CgInfoParser;
import cloud.almetro.info.CgLog;
import cloud.almetro.info.CgLoginModes;
import cloud.almetro.info.CgYybReporter;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;

@YSDKSupportVersion("1.3.3")
public class FreeLoginManager implements UserListener, IFreeLoginUserApi {
    /**
     * Parsed launch info; starts as the shared CgInfo.getInstance() and is replaced on each
     * setLoginInfo, and every cloud-mode check here reads it.
     */
    @NonNull
    public CgInfo cgLoginParams;
    public ePlatform defaultPlatform = ePlatform.QQ; // Default platform
    /**
     * Cached bridge from getCgUserInterface; stays null until the module lookup finds a
     * CloudBridge, so the lookup repeats until then.
     */
    public CloudBridge cgUserInterface;
    /**
     * Raw launch string kept as given; validateLoginInfo only checks that it is non-empty.
     */
    public String loginInfo;
    /**
     * Platform from the latest login or loginWithMemory call; OnLoginNotify writes it into each
     * result.
     */
    public ePlatform loginPlatform;
    /**
     * Cached UserModule from getFreeLoginDelegate, looked up under the same module name as the
     * bridge.
     */
    public UserModule freeLoginDelegate;
    /**
     * Set by OnLoginNotify and copied out by loginBeforeCheck.
     */
    public UserLoginRet lastLoginRet; // last login result

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile FreeLoginManager instance;

    /**
     * Caller's listener; the three notify methods forward to it and drop events while it is null.
     */
    public UserListener userListener;
    public String loginError;
    public int errorCode;
    public String loginChannel;

    public FreeLoginManager() {
        // Starting from the shared instance keeps cgLoginParams non-null, as @NonNull declares,
        // before any launch info arrives.
        cgLoginParams = CgInfo.getInstance();
    }

    public static FreeLoginManager getInstance() {
        if (instance == null) {
            synchronized (FreeLoginManager.class) {
                if (instance == null) {
                    instance = new FreeLoginManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getLoginInfo() {
        return loginInfo;
    }

    @Override
    public void setLoginInfo(final String loginInfo) {
        Logger2.info("YSDK_LOGIN", "setLoginInfo>>>isEmpty:" + TextUtils.isEmpty(loginInfo));
        this.loginInfo = loginInfo;
        // Parsing comes before the report and the bridge update because both read the new
        // cgLoginParams.
        this.cgLoginParams = new CgInfoParser().parse(loginInfo);

        CgYybReporter.reportYybInfo(
                "FreeLoginInfoActivity",
                cgLoginParams.getYybIdentityInfo());

        // 云游戏信息
        Logger2.info("YSDK_CG_LOGIN", "cgInfo= " + cgLoginParams.toString());
        // The bridge may not be registered yet; then the params are only kept here, and
        // setupCGLoginInfo can hand them over later.
        CloudBridge tempCgUserInterface = getCgUserInterface();
        if (tempCgUserInterface != null) {
            tempCgUserInterface.setGameInfo(cgLoginParams);
        }
        Logger2.info("YSDK_CG_LOGIN", "fill cgInfo");
    }

    @Override
    public void setupCGLoginInfo() {
        final CloudBridge cgUserInterface = getCgUserInterface();
        cgUserInterface.updateGameInfo(cgLoginParams);
    }

    public String getLoginError() {
        return loginError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Subscribes this instance, not the caller's listener, to the delegate so results pass through
     * OnLoginNotify first. Without a delegate the listener is stored but nothing is subscribed, so
     * no events reach it.
     */
    public void setUserListener(final UserListener listener) {
        this.userListener = listener;
        UserModule loginDelegate = getFreeLoginDelegate();
        if (loginDelegate != null) {
            loginDelegate.addUserListener(this);
        } else {
            Logger2.error("YSDK_LOGIN_FREE", BundleConverter.format("setUserListener"));
        }
    }

    /**
     * Only forwards the flag to the delegate's setAutoLogin; nothing here starts a login.
     */
    public void loginWithLocalRecord(boolean autoLogin) {
        UserModule loginDelegate = getFreeLoginDelegate();
        if (loginDelegate != null) {
            loginDelegate.setAutoLogin(autoLogin);
        } else {
            Logger2.error("YSDK_LOGIN_FREE", BundleConverter.format("loginWithLocalRecord"));
        }
    }

    /**
     * Records the platform before asking the delegate to refresh, so OnLoginNotify reports this
     * platform when the result arrives.
     */
    public void loginWithMemory(ePlatform platform) {
        loginPlatform = platform;

        UserModule loginDelegate = getFreeLoginDelegate();
        if (loginDelegate != null) {
            loginDelegate.refreshLogin();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", BundleConverter.format("loginWithMemory"));
        }
    }

    /**
     * Same refresh as loginWithMemory but leaves loginPlatform unchanged.
     */
    public void loginWithLaunchRecord() {
        UserModule loginDelegate = getFreeLoginDelegate();
        if (loginDelegate != null) {
            loginDelegate.refreshLogin();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", BundleConverter.format("loginWithLaunchRecord"));
        }
    }


    /**
     * Without a delegate this returns a new failure record with ret 1 and flag 1005 instead of
     * null, so callers can read its fields directly.
     */
    public UserLoginRet getLoginRecord() {
        UserModule loginDelegate = getFreeLoginDelegate();
        UserLoginRet result;
        if (loginDelegate != null) {
            result = loginDelegate.getLastLogin();
        } else {
            Logger2.info("YSDK_LOGIN", "getLoginRecord>>>null");
            result = new UserLoginRet();
            result.ret = 1;
            result.flag = 1005;
        }
        return result;
    }

    /**
     * Sets the platform for the next notification, then asks the delegate to clear its login.
     */
    public void login(ePlatform platform) {
        loginPlatform = platform;

        UserModule loginDelegate = getFreeLoginDelegate();
        if (loginDelegate != null) {
            loginDelegate.clearLogin();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", BundleConverter.format("login"));
        }
    }

    public void logout() {
        UserModule loginDelegate = getFreeLoginDelegate();
        if (loginDelegate != null) {
            loginDelegate.logout();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", BundleConverter.format("logout"));
        }
    }

    /**
     * @return 是否处理了请求
     */
    public boolean handleActivityResult(final int reqCode, final int resCode, final Intent intent) {
        // Returns the delegate's answer on whether it consumed the result; false when there is no
        // delegate.
        UserModule loginDelegate = getFreeLoginDelegate();
        if (loginDelegate != null) {
            return loginDelegate.onActivityResult(reqCode, resCode, intent);
        }

        Logger2.error("YSDK_LOGIN_FREE", BundleConverter.format("onActivityResult"));
        return false;
    }

    public boolean checkLoginInfo(final int platform) {
        return validateLoginInfo(platform, false);
    }

    /**
     * Valid means loginInfo is non-empty and the platform value is not Guest's; a non-empty string
     * with QQ's value passes, while any platform with an empty string fails.
     */
    public boolean validateLoginInfo(final int platform, boolean report) {
        final boolean isVaild = !TextUtils.isEmpty(loginInfo)
                && platform != ePlatform.Guest.val();
        Logger2.debug("YSDK", "isLoginInfoVaild>>>isValid:" + isVaild
                + ", platform:" + platform);

        // When reporting, ret is -1 in both cases and only flag and msg tell them apart: 103103
        // for valid, 103102 for invalid.
        if (report) {
            FreeLoginRet loginRet = new FreeLoginRet();
            loginRet.ret = -1;
            loginRet.flag = isVaild ? 103103 : 103102;
            loginRet.msg = isVaild
                    ? "login info is valid"
                    : "login info is inValid, platform" + platform + ", loginInfo:" + loginInfo;
            // The timestamp is in seconds: 1,700,000,000,123 ms becomes 1,700,000,000.
            FreeLoginModule.report(loginRet, System.currentTimeMillis() / 1000);
        }
        return isVaild;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    /**
     * Returns defaultPlatform, QQ unless that public field is reassigned, whatever loginInfo
     * holds.
     */
    @Override
    public ePlatform getLoginPlatformFormInfo() {
        return defaultPlatform;
    }

    /**
     * Asks the bridge whether the platform is supported; false when no bridge is registered.
     */
    public boolean cgInnerLogin(ePlatform platform) {
        Logger2.info("YSDK_CG_LOGIN", "cgInnerLogin " + platform.pfStr());
        final CloudBridge cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            Logger2.error("YSDK", "cgInnerLogin is null");
            return false;
        } else {
            return cgUserInterface.isPlatformSupported(platform);
        }
    }

    @Override
    public boolean userCloudLoginRecord() {
        boolean isCloud = false;

        // True only for valid params whose login mode passes isMode1 or isMode7; any other mode,
        // or invalid params, gives false.
        if (CgInfo.isValidInfo(cgLoginParams)
                && (CgLoginModes.isMode1(cgLoginParams.getLoginMode())
                || CgLoginModes.isMode7(cgLoginParams.getLoginMode()))) {
            isCloud = true;
        }
        CgLog.info("userCloudLoginRecord= " + isCloud);
        return isCloud;
    }

    @Override
    public boolean isCloudLaunchInfoValid() {
        // Broader than userCloudLoginRecord: any mode that CgLoginModes recognizes counts.
        return CgInfo.isValidInfo(cgLoginParams)
                && CgLoginModes.isKnownMode(cgLoginParams.getLoginMode());
    }

    @Override
    public void sendGameEvent(final String eventCode) {
        // The event is dropped with an error log when no bridge is registered.
        final CloudBridge cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            Logger2.error("YSDK", "sendGameEvent but cgUserInterface is null");
        } else {
            cgUserInterface.sendGameEvent(eventCode);
        }
    }

    @Override
    public int loginBeforeCheck(ePlatform platform, UserLoginRet ret) {
        // Refreshes through the delegate, then copies lastLoginRet, the result stored by the most
        // recent OnLoginNotify, into the caller's object; returns that object's platform after the
        // copy, or 0 when ret is null.
        loginWithMemory(platform);
        if (ret != null) {
            ret.copy(lastLoginRet);
        }

        Logger2.info("YSDK_LOGIN", "loginBeforeCheck return");
        return ret != null ? ret.platform : 0;
    }

    @Override
    public String getCloudPlatformId() {
        // This and the next two id getters return an empty string instead of null when no bridge
        // is registered.
        final CloudBridge cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            return "";
        } else {
            return cgUserInterface.getCloudPlatformId();
        }
    }

    @Override
    public String getCloudBizId() {
        final CloudBridge cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            return "";
        } else {
            return cgUserInterface.getCloudBizId();
        }
    }

    @Override
    public String getCloudChannelId() {
        final CloudBridge cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            return "";
        } else {
            return cgUserInterface.getCloudChannelId();
        }
    }

    @Override
    public boolean isCloudEnv() {
        // False without a bridge; only the bridge's answer is logged.
        boolean isCloudEnv = false;
        final CloudBridge cgUserInterface = getCgUserInterface();
        if (cgUserInterface == null) {
            return isCloudEnv;
        } else {
            isCloudEnv = cgUserInterface.isCloudEnv();
            Logger2.info("YSDK_CG_LOGIN", "isCloudEnv= " + isCloudEnv);
            return isCloudEnv;
        }
    }

    @Override
    public boolean isDebug() {
        return com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isDebugMode();
    }

    @NonNull
    public CgInfo getCgLoginParams() {
        // Falls back to the shared instance if the field was set to null, keeping the @NonNull
        // promise.
        if (cgLoginParams == null) {
            return CgInfo.getInstance();
        }
        return cgLoginParams;
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // Stored before the platform is patched, but as the same object, so lastLoginRet also
        // carries the patched platform.
        lastLoginRet = ret;
        // The delegate's platform is replaced by the one chosen in login or loginWithMemory;
        // before any such call it is left as reported.
        if (ret != null && null != loginPlatform) {
            ret.platform = loginPlatform.val();
        }

        Logger2.info("YSDK_LOGIN", "OnLoginNotify>>>");
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (userListener != null) {
            userListener.OnWakeupNotify(ret);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        if (userListener != null) {
            userListener.OnRelationNotify(ret);
        }
    }

    /**
     * Lazy lookup cached on success: a module that is not a CloudBridge, or a missing
     * ModuleManager, gives null and the lookup runs again on the next call.
     */
    public final CloudBridge getCgUserInterface() {
        if (cgUserInterface != null) {
            return cgUserInterface;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            String moduleName = "user_free_login";
            ModuleBase module = moduleManager.getModule(moduleName);
            if (module instanceof CloudBridge) {
                cgUserInterface = (CloudBridge) module;
            }
        }
        return cgUserInterface;
    }

    /**
     * Same lazy, cache-on-success lookup as getCgUserInterface, but for the UserModule view; one
     * module may satisfy both.
     */
    public final UserModule getFreeLoginDelegate() {
        if (freeLoginDelegate != null) {
            return freeLoginDelegate;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            String moduleName = "user_free_login";
            ModuleBase module = moduleManager.getModule(moduleName);
            if (module instanceof UserModule) {
                freeLoginDelegate = (UserModule) module;
            }
        }
        return freeLoginDelegate;
    }
}
