package com.tencent.ysdk.shell.framework.timer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.m.RepeatingTask;

import java.util.HashMap;
import java.util.Map;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Runs the SDK's timer tasks on the main thread, one per name: starting a task replaces the
 * running one of the same name.
 */
public class TaskTimerManager {
    public static final long MINUTE_MS = 60 * 1000L;

    private static final TaskTimerManager instance = new TaskTimerManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Timer> timers = new HashMap<String, Timer>();

    public static TaskTimerManager getInstance() {
        return instance;
    }

    public synchronized void start(RepeatingTask task) {
        // Stopping first removes the old Timer's pending post, so one name never has two
        // schedules.
        stop(task.name);
        // The interval comes first: AutoLoginTask works out getDelayMinutes() from the interval
        // that getIntervalMinutes() reads.
        task.getIntervalMinutes();
        Timer timer = new Timer(task);
        timers.put(task.name, timer);
        // Minutes to milliseconds: a delay of 2 gives 120000 ms.
        handler.postDelayed(timer, task.getDelayMinutes() * MINUTE_MS);
        Logger2.debug("YSDK_TIMER", "start " + task.name);
    }

    public synchronized void stop(String name) {
        Timer timer = timers.remove(name);
        if (timer != null) {
            handler.removeCallbacks(timer);
            Logger2.debug("YSDK_TIMER", "stop " + name);
        }
    }

    /** The running task of that name, or null. */
    public synchronized RepeatingTask get(String name) {
        Timer timer = timers.get(name);
        return timer == null ? null : timer.task;
    }

    private class Timer implements Runnable {
        final RepeatingTask task;

        Timer(RepeatingTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Runs outside the lock on the main thread, so execute() may call start or stop.
            task.execute();
            // Same lock as start and stop, so no stop can fall between the check and the repost.
            synchronized (TaskTimerManager.this) {
                // If execute() restarted or stopped this task, this Timer no longer matches and is
                // not posted again.
                if (timers.get(task.name) == this) {
                    handler.postDelayed(this, task.getIntervalMinutes() * MINUTE_MS);
                }
            }
        }
    }
}
