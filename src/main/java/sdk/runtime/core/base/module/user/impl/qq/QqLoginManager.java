package sdk.runtime.core.base.module.user.impl.qq;

import sdk.runtime.core.base.module.user.impl.PlatformLoginManager;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Hands the user module's QQ calls on to module "user_qq".
 */
public class QqLoginManager extends PlatformLoginManager {
    /**
     * Double-checked lazy singleton; volatile keeps a half-built instance from showing on another
     * thread.
     */
    public static volatile QqLoginManager instance;

    public QqLoginManager() {
        super("user_qq");
    }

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

    /** The stored record. */
    public UserLoginRet getLoginInfo() {
        return storedRecord();
    }

    /** The wake-up (launch) record. */
    public UserLoginRet getAuthInfo() {
        return launchRecord();
    }

    /**
     * The QQ module's Tencent instance (its login state), or null.
     */
    public Tencent getTencent() {
        // Null passes through the cast; any other non-Tencent state would throw
        // ClassCastException.
        return (Tencent) loginState();
    }
}
