/*
 * Works out platform strings from the free-login cloud state. In a cloud environment a fixed
 * "yybcloudgame" key is used; otherwise the key joins two platform strings.
 */
package app.login.user;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import app.user.LoginManager;
import auth.freelogin.FreeLoginManager;
import sdk.base.lib.core.common.log.Logger2;

public class CloudPlatforms {

    /**
     * Outside the cloud, the key is the current login platform's pfStr, an underscore, then the
     * given platform's pfStr.
     */
    public static String getPlatformKey(ePlatform platform) {
        if(FreeLoginManager.getInstance().isCloudEnv()){
            return "yybcloudgame";
        }
        return LoginManager.getInstance().getPlatform().pfStr() + "_" + platform.pfStr();
    }

    /**
     * Delegates to resolveCloudPlatform, so the two give the same result.
     */
    public static String getDefaultPlatformId() {
        return resolveCloudPlatform();
    }

    public static String resolveCloudPlatform() {
        String cloudPlatform = "";
        String cloudPlatformId = FreeLoginManager.getInstance().getCloudPlatformId();
        Logger2.i("YSDK", "cloudPlatformId= " + cloudPlatformId);
        // TextUtils.isEmpty treats null and "" alike, so both fall back to "yybcloudgame".
        if (TextUtils.isEmpty(cloudPlatformId)) {
            cloudPlatform = "yybcloudgame";
        } else {
            cloudPlatform = cloudPlatformId;
        }
        return cloudPlatform;
    }
}
