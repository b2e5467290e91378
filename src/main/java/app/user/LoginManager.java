package app.user;

import app.cloud.login.LoginListener;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import sdk.base.lib.core.common.log.Logger2;
import sdk.runtime.core.base.module.user.UserService;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Facade over module "user" (UserService) for the other modules, plus the set of login listeners
 * that the user module calls with every login result and logout.
 */
public class LoginManager {
    /**
     * Double-checked locking. The volatile field keeps another thread from seeing a half-built
     * instance.
     */
    public static volatile LoginManager instance;
    /**
     * Copy-on-write, so listeners can be added while the user module is iterating. A running loop
     * sees the list as it was when the loop started.
     */
    public static final List<LoginListener> listeners = new CopyOnWriteArrayList<>();

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public static void addLoginListener(LoginListener listener) {
        // Null listeners and listeners already in the list are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static List<LoginListener> getListeners() {
        // This is the live list, not a copy; anything added through it reaches every caller.
        return listeners;
    }

    /**
     * Null while module "user" is not loaded.
     */
    public UserService getUserService() {
        // The lookup runs on every call, so a user module loaded later is picked up.
        ModuleBase module = ModuleManager.getInstance().getModule("user");
        if (module instanceof UserService) {
            return (UserService) module;
        }
        Logger2.i("YSDK.LoginManager", "user module not loaded");
        return null;
    }

    /**
     * The current login record; never null. Without a user module: ret 1, flag 3100.
     */
    public UserLoginRet getLoginRet() {
        UserService service = getUserService();
        UserLoginRet ret = service != null ? service.getLoginInfo() : null;
        // A service that returns null also gets the placeholder record.
        if (ret == null) {
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
        }
        return ret;
    }

    public void fillLoginRet(UserLoginRet out) {
        out.copy(getLoginRet());
    }

    public ePlatform getPlatform() {
        UserService service = getUserService();
        return service != null ? service.getLoginPlatform() : ePlatform.None;
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        UserService service = getUserService();
        // Without the user module the query is dropped and the listener is never called.
        if (service != null) {
            service.queryUserInfo(platform, listener);
        }
    }

    public void logout() {
        UserService service = getUserService();
        // Without the user module, logout and autoLogin do nothing and report nothing.
        if (service != null) {
            service.logout();
        }
    }

    /**
     * The timed login (AutoLoginTask): the auto path from the stored record, under
     * YSDK_AUTO_LOGIN_SWITCH.
     */
    public void autoLogin() {
        UserService service = getUserService();
        if (service != null) {
            service.tryAutoLogin();
        }
    }
}
