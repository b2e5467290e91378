package com.tencent.ysdk.shell.framework.m;

import com.tencent.ysdk.shell.framework.timer.TaskTimerManager;

/**
 * A repeating task run by TaskTimerManager under its name. Times are in minutes: it first fires
 * getDelayMinutes() after it starts, then every getIntervalMinutes(), asked again after each firing.
 */
public abstract class RepeatingTask {
    /**
     * Key in TaskTimerManager: starting a task under a name that is already running replaces that
     * task.
     */
    public final String name;

    public RepeatingTask(String name) {
        this.name = name;
    }

    /** Minutes between firings. */
    public abstract int getIntervalMinutes();

    /** Minutes before the first firing. */
    public abstract int getDelayMinutes();

    /** The work done at each firing. */
    public abstract void execute();

    /** Starts the schedule again, so the next firing comes after getDelayMinutes(). */
    public void restart() {
        // Goes through start(), so any task of the same name is stopped first.
        TaskTimerManager.getInstance().start(this);
    }
}
