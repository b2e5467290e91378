package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.config.ConfigReader;

import java.lang.ref.WeakReference;

import app.modules.ModuleBase;
import app.modules.ModuleManager;
import app.sdk.core.internal.common.appinfo.AppInfoUtils;
import app.user.LoginManager;
import sdk.internal.shell.impl.feature.icon.IconFeature;
import sdk.runtime.core.base.module.user.UserService;
import sdk.base.lib.core.common.log.Logger2;

/**
 * The SDK's core: the application and current game activity, the app ids and switches of
 * ysdkconf.ini, and the two loopers (0 = main, 1 = the SDK's worker thread).
 */
public class YsdkCore {
    public static final String SDK_VERSION = "1.0.0";
    public static final String LOG_VERSION = "1";
    public static final String MEDIA_TYPE = "ysdk";
    private static final String TAG = "YSDK_INIT";

    /**
     * volatile so the double-checked getInstance publishes a fully built core.
     */
    public static volatile YsdkCore instance;

    private Application application;
    private String mainActivityName = "";
    /**
     * Weak so a destroyed activity can be collected; starts holding null, so get() works before
     * any activity is set.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);
    private volatile boolean initialized;
    private HandlerThread workerThread;

    public static YsdkCore getInstance() {
        if (instance == null) {
            synchronized (YsdkCore.class) {
                if (instance == null) {
                    instance = new YsdkCore();
                }
            }
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void setMainActivity(String name) {
        // null is kept as "", so isMainActivity compares against a non-null name.
        mainActivityName = name == null ? "" : name;
    }

    public String getMainActivityName() {
        return mainActivityName;
    }

    /** True when the named main activity is a class of the app. */
    public boolean isMainActivityValid() {
        if (TextUtils.isEmpty(mainActivityName)) {
            return false;
        }
        try {
            // initialize is false: the class is looked up without running its static code.
            Class<?> clazz = Class.forName(mainActivityName, false, getClass().getClassLoader());
            // A found class that is not an Activity also gives false.
            return Activity.class.isAssignableFrom(clazz);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public boolean isMainActivity(Activity activity) {
        // Compares the exact class name, so a subclass of the main activity does not match.
        return activity != null && activity.getClass().getName().equals(mainActivityName);
    }

    /** Set once the SDK's modules are loaded (YSDKApi.init). */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onFirstActivityCreated(Activity activity) {
        // The first activity becomes current whatever its class.
        this.activity = new WeakReference<Activity>(activity);
        ChannelManager.getInstance().refreshAppInfo(activity);
        UserService user = LoginManager.getInstance().getUserService();
        if (user != null) {
            user.onActivityAttach(activity);
        }
    }

    public void handleIntent(Intent intent) {
        Logger2.logIntent(TAG, intent);
        UserService user = LoginManager.getInstance().getUserService();
        if (user != null) {
            user.handleLaunchIntent(intent);
        }
    }

    public void onActivityResumed(Activity activity) {
        // Only the main activity, or any activity when none is held, becomes current.
        if (isMainActivity(activity) || getActivity() == null) {
            this.activity = new WeakReference<Activity>(activity);
        }
        UserService user = LoginManager.getInstance().getUserService();
        if (user != null) {
            user.onActivityResume(activity);
        }
        IconFeature icon = getIconFeature();
        // The icon resumes only with the main activity, but pauses and is destroyed with any
        // activity.
        if (icon != null && isMainActivity(activity)) {
            icon.onResume();
        }
    }

    public void onActivityPaused(Activity activity) {
        IconFeature icon = getIconFeature();
        if (icon != null) {
            icon.onPause();
        }
    }

    public void onActivityDestroyed(Activity activity) {
        IconFeature icon = getIconFeature();
        if (icon != null) {
            icon.onDestroy();
        }
        // Cleared only when the destroyed activity is the one held.
        if (this.activity.get() == activity) {
            this.activity = new WeakReference<Activity>(null);
        }
    }

    private static IconFeature getIconFeature() {
        ModuleBase module = ModuleManager.getInstance().getModule("icon");
        // A missing module, or one of another type, gives null.
        return module instanceof IconFeature ? (IconFeature) module : null;
    }

    /** The game's main activity while it lives. */
    public Activity getActivity() {
        return activity.get();
    }

    public Context getContext() {
        return application;
    }

    /** The context for inflating the SDK's views and dp sizes: the activity, else the application. */
    public Context getResourceContext() {
        Activity current = getActivity();
        // Falls back to the application, which is null until setApplication.
        return current != null ? current : application;
    }

    /** 0: the main looper; 1: the SDK's worker thread. */
    public Looper getLooper(int which) {
        // Any value other than 0 gives the worker looper.
        if (which == 0) {
            return Looper.getMainLooper();
        }
        // Locked so two first callers start only one worker thread.
        synchronized (this) {
            if (workerThread == null) {
                workerThread = new HandlerThread("YSDK_WORKER");
                workerThread.start();
            }
        }
        // HandlerThread.getLooper blocks until the thread has made its looper.
        return workerThread.getLooper();
    }

    /** Does nothing more than make sure the worker thread runs. */
    public void prepare() {
        getLooper(1);
    }

    /** The SDK starts the auto login itself once the game's user listener is set. */
    public boolean isAutoLoginByYsdk() {
        return ConfigReader.getBoolean("YSDK_AUTO_LOGIN_BY_YSDK", false);
    }

    public boolean isDebugMode() {
        return ConfigReader.getBoolean("YSDK_DEBUG", false);
    }

    /** Pay and its pages use the test (sandbox) environment. */
    public boolean isSandbox() {
        return ConfigReader.getBoolean("YSDK_PAY_SANDBOX", false);
    }

    public String getQqAppId() {
        return ConfigReader.getString("QQ_APP_ID", "");
    }

    public String getWxAppId() {
        return ConfigReader.getString("WX_APP_ID", "");
    }

    /** The pay (Midas) app id, which is also the offer id. */
    public String getOfferId() {
        return ConfigReader.getString("OFFER_ID", "");
    }

    /** The game's app id: the QQ app id, or the WX app id for a game without QQ. */
    public String getAppId() {
        String qq = getQqAppId();
        // An empty QQ id falls back to the WX id, which may also be empty.
        return TextUtils.isEmpty(qq) ? getWxAppId() : qq;
    }

    public String getAppKey() {
        return ConfigReader.getString("APP_KEY", "");
    }

    /** The version name of the platform's app (QQ or WeChat) installed on the device; "" if none. */
    public String getPlatformClientVersion(ePlatform platform) {
        // Any platform but QQ and WX has no package and gives "".
        String pkg = platform == ePlatform.QQ ? "com.tencent.mobileqq" : platform == ePlatform.WX ? "com.tencent.mm" : null;
        // No application yet also gives "".
        PackageInfo info = pkg == null || application == null ? null : AppInfoUtils.getPackageInfo(application, pkg);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getChannel() {
        return ChannelManager.getInstance().getChannelId();
    }

    public String getMediaType() {
        return MEDIA_TYPE;
    }

    public String getLogVersion() {
        return LOG_VERSION;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getPackageName() {
        return application == null ? "" : application.getPackageName();
    }

    public String getAppVersion() {
        return AppInfoUtils.getVersionName(application);
    }
}
