package app.sdk.plugin.core.modules.login.user.qq;

import app.sdk.plugin.core.modules.login.user.qq.task.QqCheckResult;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A QQ login: the access and pay tokens with their expiry times (seconds since the epoch).
 */
public class QqLoginRet extends UserLoginRet {
    public String accessToken = "";
    public long accessTokenExpire;
    public String payToken = "";
    public long payTokenExpire;
    public boolean hasAddictInstructions;

    /**
     * Every QQ record starts with platform 1; CgInnerLoginResponse sets it again explicitly.
     */
    public QqLoginRet() {
        platform = 1;
    }

    /** What the backend's token check adds: whether the account is new, its channel, and the time. */
    public void applyCheckResult(QqCheckResult result) {
        // The check's first-login value is stored as userType without any mapping.
        userType = result.firstLogin;
        regChannel = result.regChannel;
        // update_timestamp is in milliseconds, while accessTokenExpire and payTokenExpire are in
        // seconds.
        update_timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "QqLoginRet{" + super.toString() + ", accessTokenExpire=" + accessTokenExpire
                + ", payTokenExpire=" + payTokenExpire + '}';
    }
}
