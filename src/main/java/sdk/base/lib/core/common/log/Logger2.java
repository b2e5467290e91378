/*
 * Sends each level to the matching android.util.Log call, under the given tag or the shared YSDK
 * tag. The short and extra names such as i, w, notice, print, log, trace and exception only
 * forward to a main level method. Changing a level method therefore changes all of its aliases.
 */
package sdk.base.lib.core.common.log;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The SDK's log: every level goes to android.util.Log; calls without a tag use {@link #TAG}.
 */
public class Logger2 {
    public static final String TAG = "YSDK";

    public static void verbose(String msg) {
        verbose(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf makes a null message print as the text null rather than passing null to
        // Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * i and notice both log at info level.
     */
    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void notice(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * print and log write at debug level, trace at verbose.
     */
    public static void print(String msg) {
        debug(TAG, msg);
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void trace(String msg) {
        verbose(TAG, msg);
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The throwable's text becomes the message and its stack trace is logged with it; exception
     * forwards here.
     */
    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void exception(String tag, Throwable t) {
        error(tag, t);
    }

    /**
     * reportError only writes an error line to the log.
     */
    public static void reportError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logBoolean(String tag, boolean value) {
        debug(tag, String.valueOf(value));
    }

    /**
     * A null intent logs a note. Otherwise the intent's text is followed by each extra on its own
     * line, written as two spaces, key, '=' and value.
     */
    public static void logIntent(String tag, Intent intent) {
        if (intent == null) {
            debug(tag, "intent is null");
            return;
        }
        StringBuilder sb = new StringBuilder(String.valueOf(intent));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append("\n  ").append(key).append('=').append(extras.get(key));
            }
        }
        debug(tag, sb.toString());
    }
}
