package app.login.wx;

import app.modules.ModuleBase;
import app.modules.ModuleManager;

/**
 * Start-up refresh of the stored WeChat login: a record still usable (valid, or with its access
 * token near expiry) goes through the module's auto login (on its callback looper), which re-checks
 * or refreshes its tokens.
 */
public class WxTokenHelper {
    public static void refresh() {
        ModuleBase module = ModuleManager.getInstance().getModule("user_wx");
        if (module instanceof WxUserModule) {
            LaunchLoginRecord record = ((WxUserModule) module).getWXUserLoginRet();
            // Only a record with ret 0, or flagged 102002, starts an auto login; any other stored
            // record is left untouched here.
            if (record.ret == 0 || record.flag == 102002) {
                ((WxUserModule) module).setAutoLogin(true);
            }
        }
    }
}
