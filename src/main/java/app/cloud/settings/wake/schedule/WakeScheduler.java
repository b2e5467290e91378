package app.cloud.settings.wake.schedule;

import android.content.Intent;

import app.base.util.PrefsStore;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Wakes the app store at start when the config allows it: the switch is on, a new enough app
 * store is installed, and fewer than wakeTimes wakes happened in the last day. Each wake is
 * recorded under KEY_LAST_WAKE_TIME_STAMP (Long) and KEY_LAST_WAKE_COUNT (Integer).
 */
public class WakeScheduler {
    public static final long DAY_MS = 24L * 60 * 60 * 1000;
    public static final String ACTION_WAKE = "com.tencent.android.qqdownloader.action.WAKE";

    public static volatile WakeScheduler instance;

    public static WakeScheduler getInstance() {
        if (instance == null) {
            synchronized (WakeScheduler.class) {
                if (instance == null) {
                    instance = new WakeScheduler();
                }
            }
        }
        return instance;
    }

    public void schedule(WakeRequest request) {
        // Any one of the three reasons stops the wake before the record is read.
        if (!request.wakeSwitch || request.yybInfo == null || request.yybInfo.versionCode < request.yybMinVersion) {
            Logger2.info("YSDK Settings", "no wake: switch " + request.wakeSwitch + ", app store " + request.yybInfo);
            return;
        }
        long now = System.currentTimeMillis();
        // The count carries over only within 24 hours of the last wake. For example, a wake 23 h
        // ago with count 2 keeps 2, while one 25 h ago resets to 0. The window rolls and does not
        // follow calendar days.
        int count = now - request.last.lastTimeStamp < DAY_MS ? request.last.lastWakeCount : 0;
        // A wakeTimes of 0 or less blocks every wake.
        if (count >= request.wakeTimes) {
            Logger2.info("YSDK Settings", "no wake: " + count + " wakes today");
            return;
        }
        // The record is written only after a broadcast is sent without throwing. If every attempt
        // fails, nothing is recorded.
        for (int attempt = 0; attempt <= request.retryTimes; attempt++) {
            try {
                Intent intent = new Intent(ACTION_WAKE).setPackage(request.yybInfo.packageName);
                YsdkCore.getInstance().getContext().sendBroadcast(intent);
                PrefsStore.put("KEY_LAST_WAKE_TIME_STAMP", now);
                // The timestamp is stored as a Long and the count as an Integer. A reader must
                // pass defaults of those same types, or it gets its default back.
                PrefsStore.put("KEY_LAST_WAKE_COUNT", count + 1);
                return;
            } catch (Exception e) {
                Logger2.warn("YSDK Settings", "wake attempt " + attempt + " failed: " + e);
            }
        }
    }
}
