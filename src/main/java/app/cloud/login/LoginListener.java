package app.cloud.login;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Hears each login result (and the logout) that the user module hands to LoginManager's listeners.
 */
public interface LoginListener {
    /**
     * This is called synchronously on the thread that produced the result. A logout arrives with
     * ret 1 and flag 3100.
     */
    void OnLoginNotify(UserLoginRet ret);
}
