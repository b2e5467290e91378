package com.tencent.ysdk.shell.framework.timer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.m.a_2;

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

    public synchronized void start(a_2 task) {
        stop(task.name);
        // a() comes first: AutoLoginTask works out b() from the interval that a() reads.
        task.a();
        Timer timer = new Timer(task);
        timers.put(task.name, timer);
        handler.postDelayed(timer, task.b() * MINUTE_MS);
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
    public synchronized a_2 get(String name) {
        Timer timer = timers.get(name);
        return timer == null ? null : timer.task;
    }

    private class Timer implements Runnable {
        final a_2 task;

        Timer(a_2 task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.h();
            synchronized (TaskTimerManager.this) {
                if (timers.get(task.name) == this) {
                    handler.postDelayed(this, task.a() * MINUTE_MS);
                }
            }
        }
    }
}
