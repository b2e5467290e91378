package app.user.qq;

import app.login.user.UserModule;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import app.sdk.plugin.core.modules.login.user.qq.QqLoginRet;

/**
 * Takes the QQ record that a cloud login mode made and hands it to the QQ module, which stores it
 * and logs in with it (its cloud-record login).
 */
public class CgLoginRecordStore {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CgLoginRecordStore instance = new CgLoginRecordStore();

    public static CgLoginRecordStore getInstance() {
        return instance;
    }

    public void save(QqLoginRet record) {
        ModuleBase module = ModuleManager.getInstance().getModule("user_qq");
        // Unless "user_qq" is a UserModule, the record is dropped without any notice.
        if (module instanceof UserModule) {
            ((UserModule) module).setLoginRet(record);
        }
    }
}
