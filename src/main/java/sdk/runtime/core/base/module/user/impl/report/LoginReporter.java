package sdk.runtime.core.base.module.user.impl.report;

import app.report.ErrorReporter;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

/**
 * Reports each login result as the game gets it (flag already mapped).
 */
public class LoginReporter {
    public static volatile LoginReporter instance;

    public static LoginReporter getInstance() {
        if (instance == null) {
            synchronized (LoginReporter.class) {
                if (instance == null) {
                    instance = new LoginReporter();
                }
            }
        }
        return instance;
    }

    public void reportLogin(UserLoginRet ret) {
        HashMap<String, String> extras = new HashMap<>();
        // Extras hold strings only, so the int login type is turned into text.
        extras.put("loginType", String.valueOf(ret.getLoginType()));
        extras.put("regChannel", ret.getRegChannel());
        // The time is taken at report time, not at login time, and the flag is sent as the game
        // got it.
        ErrorReporter.reportEvent("YSDK_User_Login_Notify", ret.flag, ret.msg, ret.platform, ret.open_id,
                extras, System.currentTimeMillis(), false);
    }
}
