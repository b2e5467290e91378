/*
 * Counts launches in private SharedPreferences: each update() adds one to "launch_count" (starting
 * from 0) and stores the call's wall-clock milliseconds as "last_launch_time".
 */
package app.sdk.core.impl.modules.stat;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YsdkCore;

/** Counts the app's launches, kept across runs. */
public class LaunchState {
    public static final String PREFS_NAME = "ysdk_launch_state";

    public static void update() {
        Context context = YsdkCore.getInstance().getContext();
        // Without a context the launch is dropped, not retried later.
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("launch_count", prefs.getInt("launch_count", 0) + 1)
                .putLong("last_launch_time", System.currentTimeMillis())
                .apply();
    }
}
