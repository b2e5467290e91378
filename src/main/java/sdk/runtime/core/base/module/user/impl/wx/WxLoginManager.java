package sdk.runtime.core.base.module.user.impl.wx;

import android.content.Intent;

import app.login.user.UserModule;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Hands the user module's WeChat calls on to module "user_wx". Here getAuthInfo is the stored
 * record and getLoginInfo the wake-up record, as UserModule2 reads them.
 */
public class WxLoginManager {
    public static volatile WxLoginManager instance;
    public UserModule wxModule;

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
     * Looked up once found; null while "user_wx" is not loaded (no WX app id).
     */
    public final UserModule getModule() {
        if (wxModule == null) {
            ModuleBase module = ModuleManager.getInstance().getModule("user_wx");
            if (module instanceof UserModule) {
                wxModule = (UserModule) module;
            } else {
                Logger2.i("YSDK_USER_WX", "user_wx module not loaded");
            }
        }
        return wxModule;
    }

    public void setLoginListener(UserListener listener) {
        UserModule module = getModule();
        if (module != null) {
            module.addUserListener(listener);
        }
    }

    /**
     * The stored record; without a module ret 1, flag 3100.
     */
    public UserLoginRet getAuthInfo() {
        UserModule module = getModule();
        UserLoginRet ret = module != null ? module.getLastLogin() : null;
        if (ret == null) {
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
        }
        return ret;
    }

    /**
     * The wake-up (launch) record, or null.
     */
    public UserLoginRet getLoginInfo() {
        UserModule module = getModule();
        return module != null ? module.getCurrentLogin() : null;
    }

    /**
     * The WX module's IWXAPI (its login state), or null.
     */
    public IWXAPI getWxApi() {
        UserModule module = getModule();
        return module != null ? (IWXAPI) module.getLoginState() : null;
    }

    public WakeupRet handleIntent(Intent intent) {
        UserModule module = getModule();
        return module != null ? module.parseWakeup(intent) : null;
    }

    public void logout() {
        UserModule module = getModule();
        if (module != null) {
            module.logout();
        }
    }

    public void queryUserInfo(UserRelationListener listener) {
        UserModule module = getModule();
        if (module != null) {
            module.addRelationListener(listener);
        }
    }

    public void reloginWithRecord() {
        UserModule module = getModule();
        if (module != null) {
            module.refreshLogin();
        }
    }

    public void loginWithLocalRecord(boolean isAuto) {
        UserModule module = getModule();
        if (module != null) {
            module.setAutoLogin(isAuto);
        }
    }

    public void login() {
        UserModule module = getModule();
        if (module != null) {
            module.clearLogin();
        }
    }
}
