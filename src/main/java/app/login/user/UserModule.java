/*
 * Declares the user-module contract: parsing wakeup intents, registering user and relation
 * listeners, controlling auto login, refreshing, checking, clearing and logging out, reading the
 * last and current login results, and forwarding activity results.
 */
package app.login.user;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

public interface UserModule {
    WakeupRet parseWakeup(Intent intent);
    void addUserListener(UserListener listener);
    void addRelationListener(UserRelationListener listener);
    void setAutoLogin(boolean autoLogin);
    void refreshLogin();
    void checkLogin();
    void clearLogin();
    void logout();
    UserLoginRet getLastLogin();
    UserLoginRet getCurrentLogin();
    Object getLoginState();
    void setLoginRet(UserLoginRet loginRet);
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
