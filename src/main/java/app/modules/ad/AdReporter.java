/*
 * Forwards ad events to ErrorReporter with the current time as timestamp. reportWithUser fills the
 * platform and openId from the current login result, and report accepts them explicitly.
 */
package app.modules.ad;

import app.report.ErrorReporter;
import app.user.LoginManager;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class AdReporter  {

    public static void report(final String key, final int errorCode, final String errorMsg,
                              final int platform
            , final String openId, final Map extraInfo) {
        // A null extra map becomes an empty HashMap, so reportEvent always receives a map.
        if (extraInfo == null) {
            ErrorReporter.reportEvent(key, errorCode, errorMsg
                    , platform, openId, new HashMap(), System.currentTimeMillis(), true);
        } else {
            ErrorReporter.reportEvent(key, errorCode, errorMsg
                    , platform, openId, extraInfo, System.currentTimeMillis(), true);
        }
    }

    public static void reportWithUser(final String key, final int errorCode, final String errorMsg,
                                      final Map extraInfo) {
        // Reads platform and open_id directly from the login result, so a login result must be
        // available.
        final UserLoginRet ret = LoginManager.getInstance().getLoginRet();
        report(key, errorCode, errorMsg
                , ret.platform, ret.open_id, extraInfo);
    }

}
