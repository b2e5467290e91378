/*
 * Interceptor that takes its notch from the factory's aligned provider and turns on notch-aware
 * clamping, so a resting icon may sit beside the notch instead of keeping margins on both sides.
 */
package app.icon.interceptor;

import androidx.annotation.NonNull;

import app.notch.NotchProvider;
import app.notch.NotchProviderFactory;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class AlignedIconViewInterceptor extends AbstractIconViewInterceptor {

    public AlignedIconViewInterceptor(@NonNull YsdkCore context) {
        super(context);
    }

    @Override
    public NotchProvider getNotchInfo() {
        return NotchProviderFactory.getAlignedProvider();
    }

    @Override
    public boolean shouldAdjustForNotch() {
        return true;
    }
}
