package sdk.runtime.core.base.module.user.impl.guest;

import sdk.runtime.core.base.module.user.impl.PlatformLoginManager;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Hands the user module's guest calls on to module "user_guest".
 */
public class GuestLoginManager extends PlatformLoginManager {
    /**
     * Double-checked lazy singleton; volatile so another thread never sees a half-built instance.
     */
    public static volatile GuestLoginManager instance;

    public GuestLoginManager() {
        super("user_guest");
    }

    public static GuestLoginManager getInstance() {
        if (instance == null) {
            synchronized (GuestLoginManager.class) {
                if (instance == null) {
                    // Only the first caller past the lock builds it; later callers get the same
                    // one.
                    instance = new GuestLoginManager();
                }
            }
        }
        return instance;
    }

    /** The stored record. */
    public UserLoginRet getLoginInfo() {
        return storedRecord();
    }
}
