package testsupport;

import app.login.user.UserServiceModule;
import app.modules.ModuleManager;
import app.user.LoginManager;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.List;

/** The user modules as the app's start loads them, with the game's user listener. */
public final class UserModules {

    /**
     * Loads a platform's module and then "user" afresh; the game's listener keeps each login
     * result in logins and each relation and wake-up result in others.
     */
    public static UserServiceModule load(String platformModule, List<UserLoginRet> logins, List<Object> others) {
        // A new manager drops the modules an earlier test or start loaded, so both loads below
        // start from nothing.
        ModuleManager.instance = new ModuleManager();
        ModuleManager.getInstance().loadModuleByName(platformModule);
        ModuleManager.getInstance().loadModuleByName("user");
        // This cast holds only while "user" loads as a UserServiceModule; any other class throws
        // ClassCastException here.
        UserServiceModule user = (UserServiceModule) LoginManager.getInstance().getUserService();
        // Results come only after this listener is set; the lists stay owned by the caller, which
        // reads them.
        user.setUserListener(new UserListener() {
            @Override public void OnLoginNotify(UserLoginRet ret) { logins.add(ret); }
            @Override public void OnRelationNotify(UserRelationRet ret) { others.add(ret); }
            @Override public void OnWakeupNotify(WakeupRet ret) { others.add(ret); }
        });
        return user;
    }
}
