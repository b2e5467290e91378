package sdk.runtime.core.base.module.user.impl;

import android.content.Intent;

import app.login.user.UserModule;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * Hands the user module's calls for one platform on to that platform's module.
 */
public abstract class PlatformLoginManager {
    private final String moduleName;

    protected PlatformLoginManager(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * The platform's module; null while it is not loaded (no app id).
     */
    public final UserModule getModule() {
        // Looked up on each call rather than held, so the result follows whatever ModuleManager
        // has loaded at that moment.
        ModuleBase found = ModuleManager.getInstance().getModule(moduleName);
        // instanceof is false for null too, so a missing module and a module of another type both
        // give null.
        if (found instanceof UserModule) {
            return (UserModule) found;
        }
        Logger2.i("YSDK.UserModule", moduleName + " module not loaded");
        return null;
    }

    /**
     * Each call here does nothing when the module is not loaded; a later call after loading is not
     * replayed.
     */
    public void setLoginListener(UserListener listener) {
        UserModule module = getModule();
        if (module != null) {
            module.addUserListener(listener);
        }
    }

    public void login() {
        UserModule module = getModule();
        if (module != null) {
            module.clearLogin();
        }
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

    public void loginWithLocalRecord(boolean isAuto) {
        UserModule module = getModule();
        if (module != null) {
            module.setAutoLogin(isAuto);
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

    public WakeupRet handleIntent(Intent intent) {
        UserModule module = getModule();
        return module != null ? module.parseWakeup(intent) : null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        UserModule module = getModule();
        // False without a module, so the caller treats the result as not handled.
        return module != null && module.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The stored record; without a module ret 1, flag 3100.
     */
    protected UserLoginRet storedRecord() {
        UserModule module = getModule();
        UserLoginRet ret = module != null ? module.getLastLogin() : null;
        // Also covers a loaded module with no record: both cases give ret 1, flag 3100, never
        // null.
        if (ret == null) {
            // A new object each time, so a caller may change it without touching later results.
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
        }
        return ret;
    }

    /**
     * The wake-up (launch) record, or null.
     */
    protected UserLoginRet launchRecord() {
        UserModule module = getModule();
        return module != null ? module.getCurrentLogin() : null;
    }

    /**
     * The platform SDK's object the module logs in with, or null.
     */
    protected Object loginState() {
        UserModule module = getModule();
        return module != null ? module.getLoginState() : null;
    }
}
