/*
 * Installs itself as the default uncaught-exception handler in onCreate, keeping the one it
 * replaces. On a crash it gathers the thread name, the stack trace and the listener's extra
 * message and data, reports them as "YSDK_Crash", then passes the crash on to the earlier handler
 * when there is one.
 */
package app.sdk.game.core.modules.bugly.impl;

import android.util.Base64;
import android.util.Log;

import app.modules.ModuleBase;
import app.report.ErrorReporter;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.module.bugly.BuglyListener;

import java.util.HashMap;

/**
 * Crash reporting: an uncaught exception is reported through ErrorReporter with the extras that the
 * game's BuglyListener adds, then handed on to the handler that was there before.
 */
public class BuglyModule extends ModuleBase implements Thread.UncaughtExceptionHandler {
    private BuglyListener buglyListener;
    private Thread.UncaughtExceptionHandler previousHandler;

    public BuglyModule() {
        moduleName = "bugly";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // previousHandler has to be read before this call; afterwards the default handler is this
        // module itself.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("thread", thread.getName());
            extras.put("stack", Log.getStackTraceString(error));
            if (buglyListener != null) {
                extras.put("extMessage", buglyListener.OnCrashExtMessageNotify());
                byte[] extData = buglyListener.OnCrashExtDataNotify();
                if (extData != null) {
                    // NO_WRAP keeps the encoded data on one line with no line breaks inside the
                    // extras value.
                    extras.put("extData", Base64.encodeToString(extData, Base64.NO_WRAP));
                }
            }
            ErrorReporter.reportEvent("YSDK_Crash", 1, String.valueOf(error), extras, System.currentTimeMillis(), true);
        } catch (Throwable reportError) {
            Logger2.error("YSDK_BUGLY", reportError);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, error);
        }
    }
}
