/*
 * Template for bubble commands: execute runs show only when shouldSkip returns false, and any
 * exception thrown by either step is logged instead of reaching the caller.
 */
package app.icon.bubble;

import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.module.icon.IBubbleCommand;

/**
 * 气泡逻辑抽象类
 */
public abstract class AbstractBubbleCommand implements IBubbleCommand {

    /**
     * 展示前判断是否需要跳过展示
     */
    public abstract boolean shouldSkip();

    /**
     * 展示气泡
     */
    public abstract void show();

    @Override
    public void execute() {
        try {
            if (!shouldSkip()) {
                show();
            }
        } catch (Exception e) {
            Logger2.error("AbstractBubbleCommand", e);
        }
    }
}
