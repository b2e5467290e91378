/*
 * Queues floating tasks until show() is called, then runs them on the main looper sorted by
 * priority. Each addTask after that posts another run, so late tasks go out on the next
 * main-thread pass. The list and the shown flag are guarded by the instance lock, while execution
 * happens outside it.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Holds the floating-window tasks until the main activity shows, then runs them on the main
 * thread in priority order. Tasks added while it shows run at once, in the same order.
 */
public class FloatingWindowManager {
    private static final FloatingWindowManager instance = new FloatingWindowManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<FloatingTask> tasks = new ArrayList<FloatingTask>();
    /**
     * Set once and never cleared, so after the first show() every add runs promptly.
     */
    private boolean shown;

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    public synchronized void addTask(FloatingTask task) {
        tasks.add(task);
        if (shown) {
            postRun();
        }
    }

    public synchronized void show(Activity activity) {
        shown = true;
        postRun();
    }

    private void postRun() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                runTasks();
            }
        });
    }

    private void runTasks() {
        List<FloatingTask> ready;
        // Copy and clear under the lock so tasks run unlocked; a task added meanwhile waits for
        // its own posted run.
        synchronized (this) {
            ready = new ArrayList<FloatingTask>(tasks);
            tasks.clear();
        }
        // Collections.sort is stable: priority 1 runs before 5, and equal priorities keep the
        // order they were added.
        Collections.sort(ready, new Comparator<FloatingTask>() {
            @Override
            public int compare(FloatingTask left, FloatingTask right) {
                return Integer.compare(left.getPriority(), right.getPriority());
            }
        });
        for (FloatingTask task : ready) {
            try {
                // Each failure is caught and logged so the remaining tasks still run.
                task.execute();
            } catch (Exception e) {
                Logger2.error("FloatingWindowManager", e);
            }
        }
    }
}
