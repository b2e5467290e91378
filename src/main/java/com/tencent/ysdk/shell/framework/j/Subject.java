package com.tencent.ysdk.shell.framework.j;

/**
 * Subject side: takes the observers that want to hear from it.
 */
public interface Subject
{
    /**
     * Each observer passed here is to receive update() from this subject.
     */
    void addObserver(Observer observer);
}
