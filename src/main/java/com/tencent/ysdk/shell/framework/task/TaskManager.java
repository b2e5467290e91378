package com.tencent.ysdk.shell.framework.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs submitted tasks one after another on a worker thread. */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();

    /**
     * Single thread: tasks run in submit order and never overlap, so a blocking task delays all
     * later ones.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static TaskManager getInstance() {
        return instance;
    }

    public void submit(Runnable task) {
        worker.execute(task);
    }
}
