/*
 * A single action, run through execute.
 */
package com.tencent.ysdk.module.icon;

public interface IBubbleCommand {
    void execute();
}
