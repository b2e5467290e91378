/*
 * Checks that ImmersiveIconModule, once created, listens for logins and fetches its menu from the
 * local backend after a successful one. The test builds a login result with ret 0, platform 1, an
 * open id and one token of type 1. It calls OnLoginNotify directly and then polls until menuItems
 * fills.
 */
package app.sdk.game.core.modules.immersiveicon.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.user.LoginManager;
import backend.BackendServer;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImmersiveIconModuleTest {

    @Test
    public void successfulLoginFetchesTheGameMenu() throws Exception {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        BackendServer.start().configure();
        ImmersiveIconModule module = new ImmersiveIconModule();
        module.onCreate();

        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.platform = 1;
        ret.open_id = "qq_1";
        UserToken token = new UserToken();
        token.type = 1;
        token.value = "atk_qq_1";
        ret.token.add(token);
        // onCreate is what registered the module as a LoginManager listener.
        assertTrue(LoginManager.getListeners().contains(module));
        module.OnLoginNotify(ret);
        // Up to 100 rounds of a 50 ms sleep followed by a main-looper idle, so both the background
        // request and any main-thread callback get to run. The backend's menu is expected to hold
        // three items.
        for (int i = 0; i < 100 && module.menuItems.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, module.menuItems.size());
    }
}
