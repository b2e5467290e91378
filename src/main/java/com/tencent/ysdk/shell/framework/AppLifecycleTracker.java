/*
 * Tracks the app's activities to tell when it moves between foreground and background, and turns
 * those changes into launch reports and sessions. register installs one tracker and stores the
 * application and the MAIN_ACTIVITY meta-data value in YsdkCore. The first created activity queues
 * a cold-launch report. Started and stopped activities are counted, and a foreground return after
 * at least 60 seconds away opens a new session id and reports a warm launch. Resume, pause and
 * destroy events are passed to YsdkCore, and the floating window is shown when the main activity
 * resumes. All state is static and shared by the process.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sdk.base.lib.core.common.log.Logger2;
import app.modules.ManifestChecks;
import app.modules.antiaddict.AntiAddictManager;
import app.prileria.gift.TorvaTecFacade;
import app.report.ErrorReporter;
import app.sdk.core.impl.modules.stat.LaunchState;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import app.sdk.core.impl.modules.stat.delay.DelayReportQueue;
import app.login.user.GameTimeReporter;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.timer.TaskTimerManager;

import java.util.HashMap;
import java.util.UUID;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Stays 0 until the first background; onEnterForeground treats 0 as the first foreground.
     */
    private static long backgroundTimestamp;
    private static String sessionId = "";
    private static String previousSessionId = "";
    /**
     * Milliseconds when the current session opened; 0 until the first session.
     */
    private static long sessionStartTime;
    // 是否已经注册
    private static boolean registered;
    // 是否是冷启动
    private static boolean coldLaunchReported;

    /**
     * The registered flag means a repeat call only logs, so callbacks are never installed twice.
     */
    public static void register(Application application) {
        Logger2.info("YSDK_INIT", "YSDK register");
        if (!registered) {
            application.registerActivityLifecycleCallbacks(new AppLifecycleTracker());
            registered = true;

            String mainActivityName = "";
            try {
                ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                // If the manifest has no meta-data, metaData is null and this line throws; the
                // catch then skips setApplication and setMainActivity.
                mainActivityName = info.metaData.getString("MAIN_ACTIVITY");

                // 注册applicationContext
                YsdkCore.getInstance().setApplication(application);
                YsdkCore.getInstance().setMainActivity(mainActivityName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns its argument unchanged; the queued cold-launch report calls it with true.
     */
    public static boolean setFirstLaunch(boolean isFirst) {
        firstLaunch = isFirst;
        return isFirst;
    }

    public static String getPreviousSessionId() {
        return previousSessionId;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Returns "0" before any session has been opened.
     */
    public static String getSessionStartTime() {
        return String.valueOf(sessionStartTime);
    }

    //处理 App 的进出前后台状态发送改变
    private static int startedActivityCount;

    // 这里标识是否是第一次启动
    private static boolean firstLaunch;

    /**
     * True from the first started activity until the started count drops back to zero.
     */
    private static boolean isForeground;

    public static boolean isInForeground() {
        return isForeground;
    }

    public void onEnterBackground() {
        // Returns before recording the timestamp while the core is uninitialized, so such a
        // background period is not measured.
        if (!YsdkCore.getInstance().isInitialized()) {
            return;
        }
        backgroundTimestamp = System.currentTimeMillis();
        AntiAddictManager.getInstance().onAppBackground();
        // Stops the duration timer that onEnterForeground starts with a GameTimeReporter.
        TaskTimerManager.getInstance().stop("YSDKDuration");
        Logger2.debug("YSDK_INIT", "应用进入后台");
    }

    public void onEnterForeground() {
        if (!YsdkCore.getInstance().isInitialized()) {
            return;
        }
        AntiAddictManager.getInstance().onAppForeground();
        // Example: in the background at 1,000,000 ms and back at 1,030,000 ms gives 30,000, so the
        // session is kept. Back at 1,070,000 ms gives 70,000, which opens a new session. On the
        // first foreground backgroundTimestamp is 0, so the check always passes.
        long currentTimestamp = System.currentTimeMillis();
        // 如果进入后台时间小于 60000ms 就不去重复进行上报
        if (currentTimestamp - backgroundTimestamp >= 60000) {
            // 回到前台时记录上报
            // 上报一次launch事件  目前是除了冷启动之外  进入前台的场景都认为是重新开启
            final ReportPolicy reportPolicy = ReportPolicy.Media;
            final HashMap<String, String> values = new HashMap<>();
            // The app's first foreground (never in background yet) and the first qualifying one
            // only set the flag and open the first session, so no warm launch is reported before the
            // cold launch report has run or a first qualifying return has occurred.
            if (!firstLaunch || backgroundTimestamp == 0) {
                firstLaunch = true;
            } else {
                values.put("launchType", "warm");

                LaunchState.update();

                ErrorReporter.reportEvent("YSDK_System_Launch", 0, "app launch", values, currentTimestamp, true,
                        reportPolicy, "");

                // Saved before the next line replaces sessionId, so getPreviousSessionId returns
                // the session that just ended.
                previousSessionId = sessionId;
            }
            // A random UUID with dashes removed, giving 32 hex characters.
            sessionId = UUID.randomUUID().toString().replace("-", "");
            sessionStartTime = currentTimestamp;
        }
        // Restarted on every return, including returns under 60 seconds that keep the old session.
        TaskTimerManager.getInstance().start(new GameTimeReporter());
        Logger2.debug("YSDK_INIT", "应用回到前台");
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        //第一次必定是 App 被真实启动， 最开始通过各种形式进入app时，先调的oncreate -》 onstart -》 onresume

        // 第一次启动时直接调用
        if (!coldLaunchReported) {
            // Set first, so only the process's first onActivityCreated runs this block.
            coldLaunchReported = true;
            YsdkCore.getInstance().onFirstActivityCreated(activity);
            YsdkCore.getInstance().handleIntent(activity.getIntent());
            // The report is deferred through DelayReportQueue. When it runs it sets firstLaunch,
            // so later qualifying returns report warm launches.
            DelayReport delayReport = new DelayReport(new Runnable() {
                @Override
                public void run() {
                    final ReportPolicy reportPolicy = ReportPolicy.Media;
                    long currentTimestamp = System.currentTimeMillis();
                    final HashMap<String, String> values = new HashMap<>();
                    values.put("launchType", "cold");
                    AppLifecycleTracker.setFirstLaunch(true);
                    ErrorReporter.reportEvent("YSDK_System_Launch", 0, "app launch", values, currentTimestamp, true, reportPolicy,
                            "");
                    YSDKInitProvider.reportStatList();
                }
            });
            DelayReportQueue.getInstance().enqueue(delayReport);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        //用户热启时最开始通过各种形式进入app时，先调的oncreate -》 onstart -》 onresume

        startedActivityCount++;
        //这里统一冷启和热启逻辑，在冷启以后进入前台抛onEnterForeground
        TorvaTecFacade.dispatchIntent(activity.getIntent());

        // The count was just incremented, so the first start after a background (isForeground
        // false) triggers onEnterForeground.
        if (startedActivityCount > 0) {
            if (!isForeground) {
                onEnterForeground();
            }
            isForeground = true;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // 首次下注册时也会走到，用来判断YSDK是否接入成功
        if (TextUtils.isEmpty(YsdkCore.getInstance().getMainActivityName())) {
            // These checks run on every resume, so a missing or invalid MAIN_ACTIVITY is reported
            // each time.
            ManifestChecks.fail("1、请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性");
            ManifestChecks.fail("2、如果AndroidManifest.xml配置无效，可手动在Application的onCreate()中调用YSDKApi.setMainActivity()接口设置游戏的MainActivity");
            Logger2.error("YSDK_INIT", "请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性,MAIN_ACTIVITY的值应为");
        } else {
            if (!YsdkCore.getInstance().isMainActivityValid()) {
                ManifestChecks.fail("请检查设置的MAIN_ACTIVITY:" + YsdkCore.getInstance().getMainActivityName() + " 是否是项目中的activity");
            }
        }


        YsdkCore.getInstance().onActivityResumed(activity);

        if (YsdkCore.getInstance().isInitialized()) {
            // The floating window is shown only on the main activity, and only after
            // initialization.
            if (YsdkCore.getInstance().isMainActivity(activity)) {
                Logger2.info("FloatingWindowManager", "onActivityResumed " + activity.toString());
                FloatingWindowManager.getInstance().show(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Pause, and destroy below, are passed to YsdkCore only for the main activity.
        if (YsdkCore.getInstance().isMainActivity(activity)) {
            YsdkCore.getInstance().onActivityPaused(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        // 目前为止没用到这个方法
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivityCount--;
        // Zero means the last started activity stopped. isForeground is cleared even when
        // onEnterBackground returns early because the core is uninitialized.
        if (startedActivityCount == 0) {
            //证明进入了后台
            isForeground = false;
            onEnterBackground();
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (YsdkCore.getInstance().isMainActivity(activity)) {
            // 回调activity销毁方法
            YsdkCore.getInstance().onActivityDestroyed(activity);
        }
    }
}
