package ysdk.pay;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.ysdk.shell.framework.YsdkCore;

import sdk.base.lib.core.common.log.Logger2;
import ysdk.shell.core.lib.module.sandbox.SandboxConfig;

/**
 * The pay module's start step (PayModule.onStart): logs the pay set-up the game runs with, so a
 * developer sees which pay environment and Midas the purchases will use.
 */
public class PayStartup {
    private static final String TAG = "YSDK_PAY";

    /**
     * Only logs; it changes no pay setting.
     */
    public static void prepare() {
        YsdkCore core = YsdkCore.getInstance();
        // env comes from YsdkCore and storeSandbox from config; the two are read separately and
        // may differ.
        Logger2.info(TAG, "pay offerId=" + core.getOfferId() + ", env=" + (core.isSandbox() ? "test" : "release")
                + ", storeSandbox=" + SandboxConfig.isSandbox());
    }

    public static void start() {
        Logger2.info(TAG, "pay ready, Midas " + APMidasPayAPI.getMidasPluginVersion());
    }
}
