package com.tencent.ysdk.api;

import android.content.Intent;

import app.cloud.settings.CloudSettingsApi;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import app.modules.antiaddict.AntiAddictManager;
import app.modules.ad.AdModule;
import app.sdk.game.core.modules.bugly.impl.BuglyModule;
import app.user.LoginManager;
import sdk.base.lib.core.common.log.Logger2;
import sdk.runtime.core.base.module.user.UserService;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.shell.framework.AppLifecycleTracker;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserPresenter;

/**
 * The SDK's static facade for the game. Each call hands on to YsdkCore, the user module (through
 * LoginManager) or the module concerned.
 */
public class YSDKApi {

    /**
     * Starts the SDK once: lifecycle tracking (which also reads MAIN_ACTIVITY), then the default
     * modules. The application must have been handed to YsdkCore first (SdkInitializer.init).
     */
    public static synchronized void init() {
        YsdkCore core = YsdkCore.getInstance();
        // A second call returns here. Because the method is synchronized, two first calls cannot
        // both start the modules.
        if (core.isInitialized()) {
            return;
        }
        // Lifecycle tracking is registered before the modules are loaded and started.
        AppLifecycleTracker.register(core.getApplication());
        ModuleManager.getInstance().loadDefaultModules();
        ModuleManager.getInstance().startAll();
        // The start pull of the cloud settings (scene 0) and the start-up ad.
        CloudSettingsApi.getInstance().pullCloudSettings(0);
        AdModule.getInstance().loadAdInfo();
        // Marked as initialized only after every step has run, so if a step throws, the next call
        // starts over.
        core.setInitialized(true);
        Logger2.info("YSDK_INIT", "YSDK init done");
    }

    public static void setMainActivity(String activityName) {
        YsdkCore.getInstance().setMainActivity(activityName);
    }

    public static void login(ePlatform platform) {
        // With no user service, the call is dropped without notice.
        UserService service = LoginManager.getInstance().getUserService();
        if (service != null) {
            service.login(platform);
        }
    }

    public static void logout() {
        LoginManager.getInstance().logout();
    }

    /** Logs in from the stored record. */
    public static void autoLogin() {
        UserService service = LoginManager.getInstance().getUserService();
        if (service != null) {
            service.autoLogin();
        }
    }

    /** The host activity's results: QQ's sign-in screen and a web page's file chooser answer through them. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The web browser sees every result first, then the user service.
        WebBrowserPresenter.onActivityResult(requestCode, resultCode, data);
        UserService service = LoginManager.getInstance().getUserService();
        if (service != null) {
            service.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void setUserListener(UserListener listener) {
        // A listener set before the user service exists is dropped.
        UserService service = LoginManager.getInstance().getUserService();
        if (service != null) {
            service.setUserListener(listener);
        }
    }

    /** The game has started after a login: anti-addiction starts counting play time. */
    public static void setAntiAddictGameStart() {
        AntiAddictManager.getInstance().setGameStart();
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        AntiAddictManager.getInstance().setAntiAddictListener(listener);
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        AntiAddictManager.getInstance().setAntiRegisterWindowCloseListener(listener);
    }

    /** The crash reports ask it for their extras. */
    public static void setBuglyListener(BuglyListener listener) {
        // Only a BuglyModule takes the listener; with no such module loaded, it is dropped.
        ModuleBase module = ModuleManager.getInstance().getModule("bugly");
        if (module instanceof BuglyModule) {
            ((BuglyModule) module).setBuglyListener(listener);
        }
    }
}
