/*
 * Reports the cloud yyb identity info, with where it came from, as a "YSDK_Cloud_Yyb_Info" event
 * tagged with the current login.
 */
package cloud.almetro.info;

import androidx.annotation.NonNull;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

import app.user.LoginManager;
import auth.freelogin.FreeLoginManager;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import sdk.base.lib.core.common.log.Logger2;

public class CgYybReporter {
    public static void reportYybInfo(@NonNull String from, CgIdentityInfo yybIdentityInfo) {
        // yybIdentityInfo must not be null, as toString() is called on it here.
        Logger2.i("YSDK_CG_LOGIN", "reportYybInfo " + yybIdentityInfo.toString());
        Map<String, String> map = new HashMap<>();
        // Cloud state is read at report time and sent as "1" or "0".
        map.put("isCloudEnv", FreeLoginManager.getInstance().isCloudEnv() ? "1" : "0");
        map.put("cloudYybGuid", yybIdentityInfo.getGuid());
        map.put("cloudYybOpenId", yybIdentityInfo.getOpenId());
        map.put("cloudYybInfoFrom", from);
        map.put("cloudYybInfoJson", yybIdentityInfo.getJson());

        // A fresh UserLoginRet is filled from the login manager so the event carries the current
        // platform and open id.
        UserLoginRet ret = new UserLoginRet();
        LoginManager.getInstance().fillLoginRet(ret);
        ErrorReporter.reportEvent("YSDK_Cloud_Yyb_Info", 0, "report yyb info from " + from,
                ret.platform, ret.open_id, map, System.currentTimeMillis(), true, ReportPolicy.Default, "");
    }
}
