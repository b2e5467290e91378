/*
 * Tests the guest user module as UserModules loads it. The game's listener adds each login result
 * to logins and each relation or wake-up result to relations. Results come from worker threads, so
 * each test waits with waitFor(list, size), which fails if the list ends up with more or fewer
 * entries than expected. setUp gives the core the test application, starts and configures the
 * backend, clears the guest login manager and reloads the modules. Calling setUp again within a
 * test acts as a fresh start that must read back the guest stored by the first login.
 */
package user.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.MainLooper.waitFor;

import android.app.Application;

import app.login.user.UserServiceModule;
import app.modules.ModuleManager;
import app.user.LoginManager;
import backend.BackendServer;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.runtime.core.base.module.user.impl.guest.GuestLoginManager;
import sdk.shell.lib.core.module.login.user.guest.db.GuestLoginDb;
import testsupport.UserModules;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuestUserModuleTest {
    /**
     * Neither list is cleared by setUp, so results from a repeated setUp in the same test keep
     * accumulating.
     */
    private final List<UserLoginRet> logins = new ArrayList<>();
    private final List<Object> relations = new ArrayList<>();
    private BackendServer backend;
    private UserServiceModule user;

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        backend = BackendServer.start();
        backend.configure();
        // Cleared before the modules load so a guest login manager from an earlier test, or from
        // an earlier setUp call, is not reused.
        GuestLoginManager.instance = null;
        user = UserModules.load("user_guest", logins, relations);
    }

    @Test
    public void firstLoginGetsANewGuestAndTheNextSendsItBack() throws Exception {
        loginAsGuest();
        waitFor(logins, 1);
        UserLoginRet first = logins.get(0);
        // flag 0 marks a successful login; the platform value 7 and token type 5 are the values
        // the module puts in a guest result.
        assertEquals(0, first.flag);
        assertEquals(7, first.platform);
        assertTrue(first.open_id.startsWith("guest_"));
        assertEquals(5, first.token.get(0).type);
        // The guest's open_id is stored, and readLast returns it.
        assertEquals(first.open_id, GuestLoginDb.readLast().open_id);

        // A new start: the module reads the stored guest and logs in as the same one.
        setUp();
        loginAsGuest();
        waitFor(logins, 2);
        assertEquals(first.open_id, logins.get(1).open_id);
        assertEquals(0, logins.get(1).getUserType());
    }

    private void loginAsGuest() {
        user.login(ePlatform.Guest);
    }

    @Test
    public void theAntiAddictionRetryLogsInAgainAfterItsDelay() throws Exception {
        GuestUserModule module = (GuestUserModule) ModuleManager.getInstance().getModule("user_guest");
        // The relogin runs only after the given delay; its result reaches the listener like any
        // other login.
        module.requestRelogin(new GuestUserLoginRet(), 50);
        waitFor(logins, 1);
        assertEquals(0, logins.get(0).flag);
    }

    @Test
    public void aRefusedLoginIsAFailureAndLogoutLeavesNoLogin() throws Exception {
        // answerOnce changes only the next guest_login answer, so the second login below gets the
        // backend's normal reply.
        backend.answerOnce("/auth/guest_login", 200, "{\"ret\":1,\"errcode\":1234,\"msg\":\"refused\"}");
        loginAsGuest();
        waitFor(logins, 1);
        assertNotEquals(0, logins.get(0).flag);
        // The body's errcode is carried into the result's errorCode.
        assertEquals(1234, logins.get(0).errorCode);

        loginAsGuest();
        waitFor(logins, 2);
        assertEquals(0, logins.get(1).flag);
        LoginManager.getInstance().logout();
        // Logout clears the stored open_id to "" and leaves a login result with flag 3100.
        assertEquals("", GuestLoginDb.readLast().open_id);
        assertEquals(3100, LoginManager.getInstance().getLoginRet().flag);
        // With no login left, the auto login answers the game that none is there.
        user.autoLogin();
        waitFor(logins, 3);
        assertEquals(3100, logins.get(2).flag);
    }

    @Test
    public void relationsAreNotSupportedForGuests() throws Exception {
        GuestUserModule module = (GuestUserModule) ModuleManager.getInstance().getModule("user_guest");
        // Even with a null listener, the answer reaches the game's listener with flag 3201.
        module.addRelationListener(null);
        waitFor(relations, 1);
        assertEquals(3201, ((UserRelationRet) relations.get(0)).flag);
    }
}
