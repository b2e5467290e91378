package com.tencent.ysdk.shell.framework.task;

/** Receives what a task submitted to TaskManager produced. */
public interface TaskCallback<T> {
    /**
     * Generic, so each task hands back its own result type.
     */
    void onResult(T result);
}
