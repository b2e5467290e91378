package com.tencent.ysdk.shell.framework.m;

import com.tencent.ysdk.shell.framework.timer.TaskTimerManager;

/**
 * A repeating task run by TaskTimerManager under its name. Times are in minutes: it first fires
 * b() after it starts, then every a(), asked again after each firing.
 */
public abstract class a_2 {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }

    /** Minutes between firings. */
    public abstract int a();

    /** Minutes before the first firing. */
    public abstract int b();

    /** The work done at each firing. */
    public abstract void h();

    /** Starts the schedule again, so the next firing comes after b(). */
    public void f() {
        TaskTimerManager.getInstance().start(this);
    }
}
