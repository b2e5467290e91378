/*
 * Declares what a free-login user backend must offer: storing and reading a login-info string, a
 * pre-login check per platform that answers with an int, game-event sending, and cloud ids and
 * flags.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

public interface IFreeLoginUserApi {
    String getLoginInfo();

    void setLoginInfo(String loginInfo);

    void setupCGLoginInfo();

    ePlatform getLoginPlatformFormInfo();

    boolean userCloudLoginRecord();

    boolean isCloudLaunchInfoValid();

    void sendGameEvent(String eventCode);

    int loginBeforeCheck(ePlatform platform, UserLoginRet ret);

    String getCloudPlatformId();

    String getCloudBizId();

    String getCloudChannelId();

    boolean isCloudEnv();

    boolean isDebug();
}
