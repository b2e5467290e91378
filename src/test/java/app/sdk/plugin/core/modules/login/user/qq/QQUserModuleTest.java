/*
 * Robolectric tests that drive the QQ login module through the SDK's public entry points against a
 * local BackendServer. Before each test, setUp points the YSDK core at the test application,
 * starts and configures the backend, drops the QqLoginManager singleton, loads the "user_qq"
 * module with two recording lists, and resumes a plain Activity. Login results collect in logins,
 * and wake-up and relation results collect in others, so tests wait on the sizes of those lists.
 * Interactive logins go through loginWithQq, which hands the sign-in screen's answer back through
 * YSDKApi.onActivityResult.
 */
package app.sdk.plugin.core.modules.login.user.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import app.login.user.UserServiceModule;
import app.modules.ModuleManager;
import app.sdk.plugin.core.modules.login.user.qq.store.QqLoginStore;
import app.user.LoginManager;
import backend.BackendServer;

import com.tencent.tauth.AuthActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.AvatarCache;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import sdk.runtime.core.base.module.user.impl.qq.QqLoginManager;
import testsupport.UserModules;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QQUserModuleTest {
    /**
     * Filled in arrival order by the listener that UserModules.load registers, so tests read
     * results by index after waitFor.
     */
    private final List<UserLoginRet> logins = new ArrayList<>();
    private final List<Object> others = new ArrayList<>();
    private BackendServer backend;
    private UserServiceModule user;
    private QQUserModule qq;
    private Activity activity;

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        backend = BackendServer.start();
        backend.configure();
        // Dropping the shared instance keeps an earlier test's login manager from being reused.
        QqLoginManager.instance = null;
        user = UserModules.load("user_qq", logins, others);
        qq = (QQUserModule) ModuleManager.getInstance().getModule("user_qq");
        // loginWithQq looks for the sign-in screen among activities started from this activity, so
        // it is registered as main and reported resumed first.
        YsdkCore.getInstance().setMainActivity(Activity.class.getName());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkCore.getInstance().onActivityResumed(activity);
    }

    /** The player logs in on QQ's sign-in screen; its answer comes back as the activity's result. */
    private void loginWithQq() throws InterruptedException {
        user.login(ePlatform.QQ);
        // Idling the main looper runs the posted work that starts the sign-in activity, which the
        // next line expects to find.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The same request code is passed back with the result, so it is checked before being
        // reused.
        assertEquals(11101, started.requestCode);
        // Running AuthActivity with the started intent yields the result code and intent that a
        // host activity would forward to YSDKApi.onActivityResult.
        Activity auth = Robolectric.buildActivity(AuthActivity.class, started.intent).setup().get();
        YSDKApi.onActivityResult(started.requestCode, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
    }

    @Test
    public void interactiveLoginIsCheckedStoredAndReachesTheGame() throws Exception {
        loginWithQq();
        waitFor(logins, 1);
        UserLoginRet ret = logins.get(0);
        // flag 0 is the success case, and 1 is the platform number the login reports for QQ, as
        // the wake-up test also shows.
        assertEquals(0, ret.flag);
        assertEquals(1, ret.platform);
        // The first login must have saved its record with the same open id, because the second
        // half of this test logs in from that record.
        assertEquals(ret.open_id, QqLoginStore.load().open_id);
        assertTrue(backend.paths().contains("/auth/qq_check_token"));

        // The next start logs in from the stored record.
        qq.localLoginRet = null;
        // With the cached localLoginRet cleared, this call must produce a second successful login
        // of type 1 from the stored record.
        qq.setAutoLogin(false);
        waitFor(logins, 2);
        assertEquals(0, logins.get(1).flag);
        assertEquals(1, logins.get(1).getLoginType());

        // After logout, loading the store returns null, so no record survives for a later start.
        qq.logout();
        assertNull(QqLoginStore.load());
    }

    @Test
    public void aTokenTheBackendRefusesFailsTheLogin() throws Exception {
        // answerOnce changes only the next token check, so the refusal's ret 1 and errcode 100101
        // must reach the game as ret and errorCode, and nothing may be stored.
        backend.answerOnce("/auth/qq_check_token", 200, "{\"ret\":1,\"errcode\":100101,\"msg\":\"refused\"}");
        loginWithQq();
        waitFor(logins, 1);
        assertEquals(1, logins.get(0).ret);
        assertEquals(100101, logins.get(0).errorCode);
        assertNull(QqLoginStore.load());
    }

    @Test
    public void aStoredRecordExpiresADayOrHalfADayEarly() {
        // Seconds, the same unit as the expire fields.
        long now = System.currentTimeMillis() / 1000;
        QqLoginRet stored = new QqLoginRet();
        // The access token runs out one minute inside a day (86400 s), so the record is reported
        // as expiring with flag 101001.
        stored.accessTokenExpire = now + 86400 - 60;
        stored.payTokenExpire = now + 518400;
        qq.localLoginRet = stored;
        assertEquals(101001, qq.getLocalLoginRet().flag);
        stored.accessTokenExpire = now + 7776000;
        // The access token is now 90 days out, but the pay token lapses one minute inside half a
        // day (43200 s), so the flag is 101002.
        stored.payTokenExpire = now + 43200 - 60;
        assertEquals(101002, qq.getLocalLoginRet().flag);
        // One minute past the half-day limit, neither check triggers, so flag is 0.
        stored.payTokenExpire = now + 43200 + 60;
        assertEquals(0, qq.getLocalLoginRet().flag);
    }

    @Test
    public void aQqWakeupIsParsedAndLogsInWithItsTokens() throws Exception {
        // The extras carry the platform id, the open id, and the access and pay tokens that the
        // later login must use.
        Intent wakeup = new Intent().putExtra("platformId", "qq_m").putExtra("openid", "QQWAKE1")
                .putExtra("atoken", "atk1").putExtra("ptoken", "ptk1");
        YsdkCore.getInstance().handleIntent(wakeup);
        waitFor(others, 1);
        assertEquals(1, ((WakeupRet) others.get(0)).platform);
        // Without a local login the game hears that the SDK logs in with the launch record.
        assertEquals(3302, ((WakeupRet) others.get(0)).flag);
        assertEquals(ePlatform.QQ, user.getHandlePlatform());
        // On resume the launch login checks the wake-up's tokens.
        YsdkCore.getInstance().onActivityResumed(activity);
        waitFor(logins, 1);
        assertEquals("QQWAKE1", logins.get(0).open_id);
        assertEquals(0, logins.get(0).flag);
    }

    @Test
    public void userInfoComesFromTheBackendThenFromTheStoredPersonOnATokenError() throws Exception {
        loginWithQq();
        waitFor(logins, 1);
        // The result is delivered to the recording list, not to the null listener passed here.
        LoginManager.getInstance().queryUserInfo(ePlatform.QQ, null);
        waitFor(others, 1);
        UserRelationRet first = (UserRelationRet) others.get(0);
        assertEquals(0, first.flag);
        ImageView avatar = new ImageView(activity);
        activity.setContentView(avatar);
        // The avatar must load from the first answer before the backend is made to refuse.
        AvatarCache.getInstance().loadAvatar(avatar);
        waitFor(() -> avatar.getDrawable() != null);
        // Only this next user-info call gets the token error (errcode 100000), yet the game still
        // sees flag 0 and the same nickname as before.
        backend.answerOnce("/relation/qq_userinfo", 200, "{\"ret\":1,\"errcode\":100000,\"msg\":\"token\"}");
        LoginManager.getInstance().queryUserInfo(ePlatform.QQ, null);
        waitFor(others, 2);
        UserRelationRet second = (UserRelationRet) others.get(1);
        assertEquals(0, second.flag);
        assertEquals(first.persons.get(0).nickName, second.persons.get(0).nickName);
    }
}
