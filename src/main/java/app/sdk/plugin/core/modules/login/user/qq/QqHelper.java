package app.sdk.plugin.core.modules.login.user.qq;

import app.modules.ModuleBase;
import app.modules.ModuleManager;

/**
 * Start-up refresh of the stored QQ login: the backend re-checks its tokens, and the refreshed
 * record is stored without telling the game (the module's auto login).
 */
public class QqHelper {
    public static void refresh() {
        ModuleBase module = ModuleManager.getInstance().getModule("user_qq");
        // Only a record whose ret is 0 is refreshed; any other module registered as "user_qq" is
        // left untouched.
        if (module instanceof QQUserModule && ((QQUserModule) module).getLocalLoginRet().ret == 0) {
            ((QQUserModule) module).setAutoLogin(true);
        }
    }
}
