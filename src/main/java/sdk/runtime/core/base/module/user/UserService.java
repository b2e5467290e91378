package sdk.runtime.core.base.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

/**
 * The login service of module "user": what the SDK facades and the activity lifecycle call on it.
 */
public interface UserService {
    void onActivityAttach(Activity activity);

    void autoLogin();

    void onActivityResume(Activity activity);

    void handleLaunchIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void logout();

    void tryAutoLogin();

    ePlatform getLoginPlatform();

    String getRegChannelName();

    ePlatform getHandlePlatform();

    UserLoginRet getLoginInfo();

    void queryUserInfo(ePlatform platform, UserRelationListener listener);

    void setUserListener(UserListener listener);

    boolean relogin(boolean autoLoginFlag);

    void notifyLoginAsync(UserLoginRet ret);

    void login(ePlatform platform);
}
