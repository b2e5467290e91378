package app.login.wx;

import app.login.user.UserModule;
import app.modules.ModuleBase;
import app.modules.ModuleManager;

/**
 * Takes the WeChat record that a cloud login mode made (tokens, or a code to exchange) and hands
 * it to the WeChat module, which logs in with it (its cloud-record login).
 */
public class LaunchLoginRecordStore {
    private static final LaunchLoginRecordStore instance = new LaunchLoginRecordStore();

    public static LaunchLoginRecordStore getInstance() {
        return instance;
    }

    public void save(LaunchLoginRecord record) {
        ModuleBase module = ModuleManager.getInstance().getModule("user_wx");
        // Only a UserModule registered as "user_wx" takes the record; with any other module, or
        // none, the record is dropped without notice.
        if (module instanceof UserModule) {
            ((UserModule) module).setLoginRet(record);
        }
    }
}
