package app.login.user;

import app.user.LoginManager;
import sdk.base.lib.core.common.log.Logger2;
import app.base.util.StringUtils;

/**
 * Timer settings for auto login. getIntervalMinutes() must run before getDelayMinutes(), because
 * getDelayMinutes() reads loginInterval and that value starts at 0.
 */
public class AutoLoginTask extends com.tencent.ysdk.shell.framework.m.RepeatingTask {
    public int loginInterval = 0;

    public AutoLoginTask() {
        super("YSDKAutoLogin");
    }

    @Override
    public int getIntervalMinutes() {
        // An empty value falls back to 30, and so does a non-number. Numbers are clamped to
        // 10..90: "120" gives 90 and "5" gives 10.
        String autoLoginInterval = com.tencent.ysdk.shell.framework.config.ConfigReader.getString("YSDK_LOGIN_INTERVAL", "");
        if (!StringUtils.isEmpty(autoLoginInterval)) {
            try {
                int interval = Integer.parseInt(autoLoginInterval);
                if (interval <= 90 && interval >= 10) {
                    loginInterval = interval;
                } else if (interval > 90) {
                    loginInterval = 90;
                } else {
                    loginInterval = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
                loginInterval = 30;
            }
        } else {
            loginInterval = 30;
        }
        return loginInterval;
    }

    @Override
    public int getDelayMinutes() {
        int nextLoginTime = com.tencent.ysdk.shell.framework.config.ConfigReader.getInt("YSDK_NEXT_LOGIN_INTERVAL", 5);
        // Longer than the interval: use half the interval; otherwise the value, kept within 1..10
        if (nextLoginTime > loginInterval) {
            // For example, with loginInterval 30 and a stored value of 40, this returns 15. If
            // getIntervalMinutes() has not run, any positive value returns 0.
            nextLoginTime = loginInterval / 2;
        } else if (nextLoginTime > 10) {
            nextLoginTime = 10;
        } else if (nextLoginTime < 1) {
            nextLoginTime = 1;
        } else {
            loginInterval = nextLoginTime;
        }
        Logger2.print("nextLoginTime" + nextLoginTime);
        return nextLoginTime;
    }

    @Override
    public void execute() {
        Logger2.i("YSDK.UserModule", "auto login！");
        LoginManager.getInstance().autoLogin();
    }
}
