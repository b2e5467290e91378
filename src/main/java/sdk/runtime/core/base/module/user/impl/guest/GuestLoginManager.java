package sdk.runtime.core.base.module.user.impl.guest;

import app.login.user.UserModule;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Hands the user module's guest calls on to module "user_guest".
 */
public class GuestLoginManager {
    public static volatile GuestLoginManager instance;
    public UserModule guestModule;

    public static GuestLoginManager getInstance() {
        if (instance == null) {
            synchronized (GuestLoginManager.class) {
                if (instance == null) {
                    instance = new GuestLoginManager();
                }
            }
        }
        return instance;
    }

    public final UserModule getModule() {
        if (guestModule == null) {
            ModuleBase module = ModuleManager.getInstance().getModule("user_guest");
            if (module instanceof UserModule) {
                guestModule = (UserModule) module;
            } else {
                Logger2.i("YSDK_LOGIN_GUEST", "user_guest module not loaded");
            }
        }
        return guestModule;
    }

    public void setLoginListener(UserListener listener) {
        UserModule module = getModule();
        if (module != null) {
            module.addUserListener(listener);
        }
    }

    public void logout() {
        UserModule module = getModule();
        if (module != null) {
            module.logout();
        }
    }

    /**
     * The stored record; without a module ret 1, flag 3100.
     */
    public UserLoginRet getLoginInfo() {
        UserModule module = getModule();
        UserLoginRet ret = module != null ? module.getLastLogin() : null;
        if (ret == null) {
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
        }
        return ret;
    }

    public void login() {
        UserModule module = getModule();
        if (module != null) {
            module.clearLogin();
        }
    }
}
