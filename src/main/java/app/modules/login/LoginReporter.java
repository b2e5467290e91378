package app.modules.login;

import app.report.ErrorReporter;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;

/**
 * Reports each login request a platform module sends: why it was asked (reason) and how
 * (loginCode: "1" click, "2" auto, "3" timer, "4" launcher, "5" QR, "7"/"8" local).
 */
public class LoginReporter {
    public static final String EVENT = "YSDK_User_Login_Request";

    /**
     * platform must not be null, since its name and value are read. loginCode and the platform
     * name travel in extras, and reason goes as the event's code.
     */
    public static void report(int reason, String loginCode, ePlatform platform) {
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("loginCode", loginCode);
        extras.put("loginPlatform", platform.pfStr());
        ErrorReporter.reportEvent(EVENT, reason, "login request", platform.val(), "", extras,
                System.currentTimeMillis(), false);
    }
}
