/*
 * Pulls switches and configuration for a given scene, and refreshes configuration again when a
 * login succeeds. Building the shared instance registers a login listener. After that, each login
 * with ret and flag both 0 triggers a configuration fetch with scene 1, separate from the switch
 * pull.
 */
package app.cloud.settings;

import app.cloud.login.LoginListener;
import app.user.LoginManager;
import app.cloud.settings.pull.SwitchFetcher;
import config.rules.ConfigUpdater;

import com.tencent.ysdk.module.user.UserLoginRet;

public class SettingsManager {
    public static volatile SettingsManager instance;
    /**
     * Every construction registers another listener. Going through getInstance keeps this to one
     * registration.
     */
    public SettingsManager() {
        LoginManager.addLoginListener(new LoginPullListener());
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取开关和和配置
     *
     * @param scene 拉取场景(0: 启动拉取， 1：登录拉取)
     */
    public void pullSettings(int scene) {
        // The switch pull and the configuration fetch run in this order on the same scene value.
        // Neither call's outcome affects the other.
        SwitchFetcher.getInstance().pullSwitches(scene);
        ConfigUpdater.getInstance().fetchConfig(scene);
    }

    public class LoginPullListener implements LoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // The switches of the login come from SwitchFetcher's own login listener.
            if (ret.ret == 0 && ret.flag == 0) {
                // Scene 1 is the login pull. A login whose ret or flag is non-zero fetches nothing
                // here.
                ConfigUpdater.getInstance().fetchConfig(1);
            }
        }
    }

}
