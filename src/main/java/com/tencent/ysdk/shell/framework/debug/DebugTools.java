/*
 * Writes fixed log lines under the YSDK_DOCTOR tag that mark integration-check steps: start and
 * end markers, an error for each missing app id in ysdkconf.ini, pay-flow progress, and a dump of
 * the current setup.
 */
package com.tencent.ysdk.shell.framework.debug;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;

import sdk.base.lib.core.common.log.Logger2;

/**
 * The integration checks' log lines (tag YSDK_DOCTOR), for the developer wiring the SDK in.
 */
public class DebugTools {
    private static final String TAG = "YSDK_DOCTOR";

    public static void onCheckStart() {
        Logger2.info(TAG, "---------- YSDK integration check start ----------");
    }

    public static void onCheckEnd() {
        Logger2.info(TAG, "---------- YSDK integration check end ----------");
    }

    public static void onQqAppIdMissing() {
        Logger2.error(TAG, "QQ_APP_ID is not set in ysdkconf.ini: QQ login is off");
    }

    public static void onWxAppIdMissing() {
        Logger2.error(TAG, "WX_APP_ID is not set in ysdkconf.ini: WeChat login is off");
    }

    public static void onPayAppIdMissing() {
        Logger2.error(TAG, "OFFER_ID is not set in ysdkconf.ini: pay is off");
    }

    public static void logInitStart() {
        Logger2.info(TAG, "YSDK pay init start");
    }

    public static void logNoActivity() {
        Logger2.error(TAG, "no game activity: call the SDK after the main activity is created");
    }

    public static void logPayStart() {
        Logger2.info(TAG, "YSDK pay start");
    }

    public static void logPayFailed() {
        Logger2.error(TAG, "YSDK pay failed");
    }

    public static void printDebugInfo() {
        YsdkCore core = YsdkCore.getInstance();
        // App ids and the debug flag come through ConfigReader, so they show cloud-saved values
        // where present; the channel comes from ChannelManager.
        Logger2.info(TAG, "sdkVersion=" + core.getSdkVersion() + ", appVersion=" + core.getAppVersion()
                + ", qqAppId=" + core.getQqAppId() + ", wxAppId=" + core.getWxAppId() + ", offerId=" + core.getOfferId()
                + ", channel=" + core.getChannel() + ", debug=" + core.isDebugMode());
        // Then every config key in sorted order, with saved values over the file's.
        ConfigReader.printAll();
    }
}
