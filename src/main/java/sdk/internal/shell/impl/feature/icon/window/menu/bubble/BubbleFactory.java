package sdk.internal.shell.impl.feature.icon.window.menu.bubble;

import com.tencent.ysdk.shell.framework.YsdkCore;

import app.floaticon.anim.BubblePositioner;

/**
 * Builds the positioner of the floating icon.
 */
public class BubbleFactory {

    public static BubblePositioner create(YsdkCore core, BubblePositioner.TouchListener listener) {
        return new IconPositioner(core, listener);
    }
}
