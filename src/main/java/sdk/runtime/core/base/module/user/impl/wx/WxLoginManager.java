package sdk.runtime.core.base.module.user.impl.wx;

import sdk.runtime.core.base.module.user.impl.PlatformLoginManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Hands the user module's WeChat calls on to module "user_wx". Here getAuthInfo is the stored
 * record and getLoginInfo the wake-up record, as UserServiceModule reads them.
 */
public class WxLoginManager extends PlatformLoginManager {
    public static volatile WxLoginManager instance;

    public WxLoginManager() {
        super("user_wx");
    }

    public static WxLoginManager getInstance() {
        if (instance == null) {
            synchronized (WxLoginManager.class) {
                if (instance == null) {
                    instance = new WxLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stored record, the opposite of QqLoginManager's getAuthInfo; never null, ret 1 and flag 3100
     * without a module.
     */
    public UserLoginRet getAuthInfo() {
        return storedRecord();
    }

    /**
     * Wake-up record; null when the module is not loaded.
     */
    public UserLoginRet getLoginInfo() {
        return launchRecord();
    }

    /**
     * The WX module's IWXAPI (its login state), or null.
     */
    public IWXAPI getWxApi() {
        // Null passes through; any other non-IWXAPI state would throw ClassCastException.
        return (IWXAPI) loginState();
    }
}
