package com.tencent.ysdk.shell.framework.floatingwindow;

/** Something to show over the main activity; lower priority values run first. */
public abstract class FloatingTask {
    /**
     * Equal priorities run in the order added, since the sort is stable.
     */
    private final int priority;

    public FloatingTask() {
        this(0);
    }

    public FloatingTask(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public abstract void execute();
}
