/*
 * Tests how UserServiceModule maps each platform's raw login, wakeup and refusal flags before
 * passing them on. LoginManager's listeners receive the result at once, while the game's
 * UserListener is reached through the main looper. That is why each test idles the looper before
 * checking the game list. setUp loads the user module into a new ModuleManager and clears
 * listeners and launch info that other tests left behind.
 */
package app.login.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.modules.ModuleManager;
import app.prileria.login.PrileRiaManager;
import app.user.LoginManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserServiceModuleTest {
    /**
     * game records what the game's UserListener receives; heard records what LoginManager's
     * listeners receive, together with the login type.
     */
    private final List<String> game = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private UserServiceModule user;

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ModuleManager.instance = new ModuleManager();
        ModuleManager.getInstance().loadModuleByName("user");
        user = (UserServiceModule) LoginManager.getInstance().getUserService();
        user.setUserListener(new UserListener() {
            @Override public void OnLoginNotify(UserLoginRet ret) { game.add("login " + ret.ret + "/" + ret.flag); }
            @Override public void OnRelationNotify(UserRelationRet ret) { game.add("relation " + ret.flag); }
            @Override public void OnWakeupNotify(WakeupRet ret) { game.add("wakeup " + ret.flag); }
        });
        LoginManager.getListeners().clear();
        // Registered after the clear, so it is the only login listener.
        LoginManager.addLoginListener(ret -> heard.add(ret.ret + "/" + ret.flag + " type " + ret.getLoginType()));
        PrileRiaManager.getInstance().loginInfo = null;
    }

    private static UserLoginRet result(int platform, int flag) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform;
        ret.flag = flag;
        return ret;
    }

    @Test
    public void eachPlatformsFlagIsMappedOnItsWayToTheListenersAndTheGame() {
        // Raw flags in, mapped flags out: QQ 101002 becomes 3100, WeChat 999 becomes 2004, guest 5
        // becomes 3000, and 7 through the YSDK listener becomes 3104. Every result carries ret 1.
        user.new QqLoginListener().OnLoginNotify(result(1, 101002));
        user.new WxLoginListener().OnLoginNotify(result(2, 999));
        user.new GuestLoginListener().OnLoginNotify(result(7, 5));
        user.new YsdkLoginListener().OnLoginNotify(result(1, 7));
        // heard is already full before the looper is idled, which shows the listeners are called
        // synchronously while the game's notifications wait in the queue.
        assertEquals(List.of("1/3100 type 0", "1/2004 type 0", "1/3000 type 0", "1/3104 type 0"), heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("login 1/3100", "login 1/2004", "login 1/3000", "login 1/3104"), game);
    }

    @Test
    public void aWakeupReachesTheGameWithItsMappedFlag() {
        WakeupRet wakeup = new WakeupRet();
        wakeup.platform = 2;
        wakeup.flag = 103003;
        user.new WxLoginListener().OnWakeupNotify(wakeup);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("wakeup 3303"), game);
    }

    @Test
    public void refusedPlatformsGetTheirFlagWithoutALogin() throws Exception {
        // With WX_APP_ID emptied and the modules marked started, the first WeChat login is refused
        // with flag 9001.
        ConfigWriter.getInstance().saveConfig(new JSONObject().put("WX_APP_ID", "").toString());
        ModuleManager.getInstance().started = true;
        user.login(ePlatform.WX);
        // Launch info built with its first argument true then makes WeChat refuse with 5002 and QQ
        // with 5001.
        PrileRiaManager.getInstance().loginInfo = new PrileRiaManager.LaunchInfo(true, false, "");
        user.login(ePlatform.WX);
        user.login(ePlatform.QQ);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("login 1/9001", "login 1/5002", "login 1/5001"), game);
    }

    @Test
    public void logoutTellsOnlyTheListenersAndLeavesNoRecord() {
        // The looper is idled before checking, so an empty game list means the game was never
        // notified, not that the notification is still queued.
        LoginManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1/3100 type 3"), heard);
        assertTrue(game.isEmpty());
        assertEquals(3100, LoginManager.getInstance().getLoginRet().flag);
    }
}
