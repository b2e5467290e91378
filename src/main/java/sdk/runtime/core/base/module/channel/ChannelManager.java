package sdk.runtime.core.base.module.channel;

import app.modules.ModuleManager;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The login platforms this channel's build offers: a platform is disabled when its login module is
 * not loaded (ModuleManager loads "user_qq" and "user_wx" only with their app ids configured).
 */
public class ChannelManager {
    public static volatile ChannelManager instance;

    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    public boolean isPlatformDisabled(ePlatform platform) {
        String moduleName;
        if (platform == ePlatform.QQ) {
            moduleName = "user_qq";
        } else if (platform == ePlatform.WX) {
            moduleName = "user_wx";
        } else if (platform == ePlatform.Guest) {
            moduleName = "user_guest";
        } else {
            return false;
        }
        boolean disabled = ModuleManager.getInstance().getModule(moduleName) == null;
        if (disabled) {
            Logger2.i("YSDK.ChannelManager", "platform disabled in this channel: " + platform.pfStr());
        }
        return disabled;
    }

    public void onLoginResult(UserLoginRet ret) {
        if (ret.ret == 0) {
            Logger2.i("YSDK.ChannelManager", "login on platform " + ret.platform + ", reg channel " + ret.getRegChannel());
        }
    }
}
