package com.tencent.ysdk.shell.framework.j;

/**
 * Observer side: told when the subject it registered with has moved on.
 */
public interface Observer
{
    /**
     * Called by the subject with no details of the change.
     */
    void update();
}
