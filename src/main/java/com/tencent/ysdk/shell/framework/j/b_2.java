package com.tencent.ysdk.shell.framework.j;

/**
 * Subject side: takes the observers that want to hear from it.
 */
public interface b_2
{
    void a(a_2 observer);
}
