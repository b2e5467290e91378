/*
 * Interceptor backed by the factory's secondary notch provider; it keeps the base
 * shouldAdjustForNotch, so positions get the symmetric clamping by notch size.
 */
package app.icon.interceptor;

import androidx.annotation.NonNull;

import app.notch.NotchProvider;
import app.notch.NotchProviderFactory;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class SecondaryIconViewInterceptor extends AbstractIconViewInterceptor {

    public SecondaryIconViewInterceptor(@NonNull YsdkCore context) {
        super(context);
    }

    @Override
    public NotchProvider getNotchInfo() {
        return NotchProviderFactory.getSecondaryProvider();
    }
}
