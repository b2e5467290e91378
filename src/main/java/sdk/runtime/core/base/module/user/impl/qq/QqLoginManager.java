package sdk.runtime.core.base.module.user.impl.qq;

import android.content.Intent;

import app.login.user.UserModule;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.tauth.Tencent;

/**
 * Hands the user module's QQ calls on to module "user_qq".
 */
public class QqLoginManager {
    public static volatile QqLoginManager instance;
    public UserModule qqModule;

    public static QqLoginManager getInstance() {
        if (instance == null) {
            synchronized (QqLoginManager.class) {
                if (instance == null) {
                    instance = new QqLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up once found; null while "user_qq" is not loaded (no QQ app id).
     */
    public final UserModule getModule() {
        if (qqModule == null) {
            ModuleBase module = ModuleManager.getInstance().getModule("user_qq");
            if (module instanceof UserModule) {
                qqModule = (UserModule) module;
            } else {
                Logger2.i("YSDK_USER_QQ", "user_qq module not loaded");
            }
        }
        return qqModule;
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

    /**
     * The wake-up (launch) record, or null.
     */
    public UserLoginRet getAuthInfo() {
        UserModule module = getModule();
        return module != null ? module.getCurrentLogin() : null;
    }

    /**
     * The QQ module's Tencent instance (its login state), or null.
     */
    public Tencent getTencent() {
        UserModule module = getModule();
        return module != null ? (Tencent) module.getLoginState() : null;
    }

    public WakeupRet handleIntent(Intent intent) {
        UserModule module = getModule();
        return module != null ? module.parseWakeup(intent) : null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        UserModule module = getModule();
        return module != null && module.onActivityResult(requestCode, resultCode, data);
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

    /**
     * Logs in with the wake-up (launch) record.
     */
    public void reloginWithRecord() {
        UserModule module = getModule();
        if (module != null) {
            module.refreshLogin();
        }
    }

    public void loginWithRecord(boolean isAuto) {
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
