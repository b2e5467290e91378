/*
 * Robolectric tests of the WeChat login module against a BackendServer. They cover sign-in through
 * the answer intent, the QR screen used when WeChat is absent, auto-login from a stored record,
 * and the token refresh at start. They also check that tokens stay out of the log and that user
 * info falls back to the stored profile. start() loads the modules with the game's listener and
 * resumes a main activity. Tests that need a stored record call storeRecord first, and results are
 * awaited through the logins and others lists.
 */
package app.login.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import app.modules.ModuleManager;
import app.modules.login.user.wx.store.UserInfoStore;
import app.user.LoginManager;
import b.a.a.a.c.v.e.l.wxrequest.WxFirstLoginResponse;
import backend.BackendServer;

import com.game.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.AvatarCache;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import sdk.runtime.core.base.module.user.impl.qq.QqLoginManager;
import sdk.runtime.core.base.module.user.impl.wx.WxLoginManager;
import testsupport.UserModules;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WxUserModuleTest {
    /**
     * logins gets each UserLoginRet the game receives; others gets every other notification, such
     * as wakeups and relation results, in arrival order.
     */
    private final List<UserLoginRet> logins = new ArrayList<>();
    private final List<Object> others = new ArrayList<>();
    private BackendServer backend;
    private WxUserModule wx;
    private Activity activity;

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        backend = BackendServer.start();
        backend.configure();
        YsdkCore.getInstance().setMainActivity(Activity.class.getName());
    }

    /** The app's start: the WeChat and user modules, the game's listener, the main activity. */
    private void start() {
        // Cleared so the QQ and WeChat login managers are built anew for the modules this start
        // loads.
        QqLoginManager.instance = null;
        WxLoginManager.instance = null;
        UserModules.load("user_wx", logins, others);
        wx = (WxUserModule) ModuleManager.getInstance().getModule("user_wx");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming makes activity the current one; openQrScreen reads the screen it starts from
        // this activity.
        YsdkCore.getInstance().onActivityResumed(activity);
    }

    private static void storeRecord(String openId, long accessTokenLeft, long refreshTokenLeft) {
        // Expiries are epoch seconds; with now 1,000,000 and accessTokenLeft 7200, the access
        // token ends at 1,007,200.
        long now = System.currentTimeMillis() / 1000;
        LaunchLoginRecord record = new LaunchLoginRecord();
        record.open_id = openId;
        record.accessToken = "atk_" + openId;
        record.refreshToken = "rtk_" + openId;
        record.accessTokenExpire = now + accessTokenLeft;
        record.refreshTokenExpire = now + refreshTokenLeft;
        UserInfoStore.saveLastLoginRet(record);
    }

    /** The player taps WeChat login: without WeChat the QR screen opens. */
    private ActivityController<QRActivity> openQrScreen() {
        YSDKApi.login(ePlatform.WX);
        shadowOf(Looper.getMainLooper()).idle();
        // The QR intent is taken from the resumed activity's shadow, and the same intent builds
        // the QRActivity under test.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(QRActivity.class, started).setup();
    }

    @Test
    public void weChatSignInLogsInThroughTheAnswerIntentAndLogoutForgetsIt() throws Exception {
        // A package named com.tencent.mm in the shadow package manager makes WeChat look
        // installed, so login goes through the app instead of the QR screen.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        start();
        signInOnWeChat();
        waitFor(logins, 1);
        UserLoginRet ret = logins.get(0);
        assertEquals(0, ret.flag);
        assertEquals(2, ret.platform);
        assertEquals(0, ret.getLoginType());
        assertEquals(ret.open_id, UserInfoStore.loadLastLoginRet().open_id);
        // Handling the answer intent also produces a wakeup, the first entry in others.
        assertTrue(others.get(0) instanceof WakeupRet);

        LoginManager.getInstance().logout();
        // After logout the stored record has an empty open id.
        assertEquals("", UserInfoStore.loadLastLoginRet().open_id);
        assertEquals(3100, LoginManager.getInstance().getLoginRet().flag);

        // The same WeChat user signing in again (a new one-time code) is the same account.
        signInOnWeChat();
        waitFor(logins, 2);
        assertEquals(0, logins.get(1).flag);
        assertEquals(ret.open_id, logins.get(1).open_id);
    }

    /** WeChat answers by starting the app again; MainActivity hands the intent on and resumes. */
    private void signInOnWeChat() {
        YSDKApi.login(ePlatform.WX);
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in request is read from the application's started activities, not from the
        // activity's.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("YSDKAuthLogin", answer.getStringExtra("wx_transaction"));
        // Passing the intent to the core and then resuming the activity reproduces the app coming
        // back from WeChat.
        YsdkCore.getInstance().handleIntent(answer);
        YsdkCore.getInstance().onActivityResumed(activity);
    }

    @Test
    public void withoutWeChatTheQrScreenShowsTheCodeAndTheScanLogsIn() throws Exception {
        start();
        ActivityController<QRActivity> qr = openQrScreen();
        // Up to 300 rounds of 10 ms of looper time plus 10 ms of real sleep, about 3 to 6 seconds,
        // let the backend work and main-looper tasks run until the screen finishes on its own.
        for (int i = 0; i < 300 && !qr.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(qr.get().isFinishing());
        ImageView image = qr.get().findViewById(R.id.com_tencent_ysdk_qrCodeIm);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The login is awaited only after the main activity resumes again, as happens when the QR
        // screen closes.
        YsdkCore.getInstance().onActivityResumed(activity);
        waitFor(logins, 1);
        assertEquals(0, logins.get(0).flag);
    }

    @Test
    public void aScanCancelledOnTheQrScreenFailsTheLogin() throws Exception {
        start();
        ActivityController<QRActivity> qr = openQrScreen();
        ImageView image = qr.get().findViewById(R.id.com_tencent_ysdk_qrCodeIm);
        // Tasks run one at a time until the code image is set, so the back press comes while the
        // scan is still pending.
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(10);
        }
        assertNotNull(image.getDrawable());
        qr.get().onBackPressed();
        assertTrue(qr.get().isFinishing());
        // The screen is taken through pause, stop and destroy before the main activity resumes, so
        // its teardown has run.
        qr.pause().stop().destroy();
        YsdkCore.getInstance().onActivityResumed(activity);
        waitFor(logins, 1);
        assertEquals(1, logins.get(0).ret);
        assertEquals(2002, logins.get(0).flag);
    }

    @Test
    public void theStoredRecordLogsInAndARefusedOrExpiredTokenFails() throws Exception {
        storeRecord("wx_stored", 7200, 20 * 86400);
        start();
        YSDKApi.autoLogin();
        waitFor(logins, 1);
        assertEquals(0, logins.get(0).flag);
        // Login type 1 here, against 0 after the intent sign-in.
        assertEquals(1, logins.get(0).getLoginType());

        // answerOnce replaces one backend answer. The verify call is refused with errcode 100102,
        // which reaches the game as ret 1, flag 2004.
        backend.answerOnce("/auth/wx_verify_login", 200, "{\"ret\":1,\"errcode\":100102,\"msg\":\"refused\"}");
        YSDKApi.autoLogin();
        waitFor(logins, 2);
        assertEquals(1, logins.get(1).ret);
        assertEquals(2004, logins.get(1).flag);

        // Only the module's cached record is changed, to one hour of refresh token left; with
        // that, autoLogin fails with flag 3100.
        wx.cachedLoginRet.refreshTokenExpire = System.currentTimeMillis() / 1000 + 3600;
        YSDKApi.autoLogin();
        waitFor(logins, 3);
        assertEquals(3100, logins.get(2).flag);
    }

    @Test
    public void aLoginResponseThatFailsToParseKeepsItsTokensOutOfTheLog() throws Exception {
        // The object holds only atk and rtk. The check then looks for tk_wx_1, the suffix both
        // tokens share, in any YSDK_USER_WX log line.
        new WxFirstLoginResponse().parseLoginInfo(new JSONObject().put("atk", "atk_wx_1").put("rtk", "rtk_wx_1"));
        assertFalse(ShadowLog.getLogsForTag("YSDK_USER_WX").stream().anyMatch(log -> log.msg.contains("tk_wx_1")));
    }

    @Test
    public void anAccessTokenNearItsEndIsRefreshedAtStart() throws Exception {
        // The access token starts with 600 s left. The loop waits until the stored expiry is at
        // least an hour ahead, which shows a refresh was saved.
        storeRecord("wx_refresh", 600, 20 * 86400);
        // The module is loaded and started here without start(), so no game listener or activity
        // is set up.
        ModuleManager.instance = new ModuleManager();
        ModuleManager.getInstance().loadModuleByName("user_wx");
        ModuleManager.getInstance().startAll();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 300 && UserInfoStore.loadLastLoginRet().accessTokenExpire < now + 3600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(UserInfoStore.loadLastLoginRet().accessTokenExpire >= now + 3600);
    }

    @Test
    public void userInfoComesFromTheBackendThenFromTheStoredProfileOnATokenError() throws Exception {
        storeRecord("wx_info", 7200, 20 * 86400);
        start();
        LoginManager.getInstance().queryUserInfo(ePlatform.WX, null);
        waitFor(others, 1);
        UserRelationRet first = (UserRelationRet) others.get(0);
        assertEquals(0, first.flag);
        assertEquals("WX wx_info", first.persons.get(0).nickName);
        ImageView avatar = new ImageView(activity);
        activity.setContentView(avatar);
        // The avatar is loaded into a view attached to the activity, after the first query has
        // returned.
        AvatarCache.getInstance().loadAvatar(avatar);
        waitFor(() -> avatar.getDrawable() != null);
        // The second query gets a token error, errcode 100000. The game still gets flag 0 and the
        // same nickname, taken from the stored profile.
        backend.answerOnce("/relation/wx_userinfo", 200, "{\"ret\":1,\"errcode\":100000,\"msg\":\"token\"}");
        LoginManager.getInstance().queryUserInfo(ePlatform.WX, null);
        waitFor(others, 2);
        UserRelationRet second = (UserRelationRet) others.get(1);
        assertEquals(0, second.flag);
        assertEquals("WX wx_info", second.persons.get(0).nickName);
    }
}
