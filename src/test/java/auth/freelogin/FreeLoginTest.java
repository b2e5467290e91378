/*
 * Tests of cloud-game free login: parsing the launch info, the table that maps login modes to
 * handlers, the login run started through the default modules, and the events reported to the host
 * through CgSdk. Cloud mode and the launch info come from the system properties
 * cghost.cloudGameEnv and cghost.loginInfo, which tests set and tearDown clears. setUp gives each
 * test a new started ModuleManager, an emptied FreeLoginManager singleton, and no login listeners.
 * Host-facing output is read back as the CgSdk properties "gameEvent.count" and "gameEvent.last",
 * the latter a StringCodec-encoded JSON event.
 */
package auth.freelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.common.codec.StringCodec;
import app.modules.ModuleManager;
import app.sdk.game.core.modules.user.impl.freelogin.FreeLoginModule;
import app.user.LoginManager;
import auth.login.handler.CgInnerLoginHandler;
import auth.login.handler.CgTokenLoginHandler;
import auth.login.handler.PlatformFreeLoginHandler;
import auth.login.handler.UnsupportedLoginHandler;
import backend.BackendServer;
import cloud.almetro.info.CgHandlerRegistry;
import cloud.almetro.info.CgInfo;
import cloud.almetro.info.CgInfoParser;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.MainLooper;
import ysdk.shell.core.lib.module.pay.PayApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeLoginTest {

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ModuleManager.instance = new ModuleManager();
        ModuleManager.getInstance().started = true;
        FreeLoginManager.instance = null;
        // The tests notify every registered listener directly, so the list must start empty.
        LoginManager.getListeners().clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("cghost.cloudGameEnv");
        System.clearProperty("cghost.loginInfo");
    }

    /**
     * extraData holds a StringCodec-encoded JSON with others_extra and the store identity; the
     * parse test expects them back as cgExtra "x" and guid "g1", and channel 1 as WX.
     */
    static String launchInfo(int mode, int channel, String token) throws Exception {
        String extra = new JSONObject().put("others_extra", "x")
                .put("yyb_identity_info", new JSONObject().put("guid", "g1").put("openid", "o1")).toString();
        return new JSONObject().put("hostAppid", "host1").put("hostUserID", "h_1").put("cloudUserID", "c_1")
                .put("cloudToken", token).put("loginChannel", channel).put("loginMode", mode)
                .put("cloudPayToken", "ptk_c_1").put("extraData", StringCodec.encode(extra)).toString();
    }

    /**
     * This polls up to 200 times 10 ms without idling the looper and then asserts the exact size,
     * so extra entries fail as well.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(10);
        }
        assertEquals(list.toString(), size, list.size());
    }

    @Test
    public void launchInfoIsParsedAndEmptyOrBadInfoIsInvalid() throws Exception {
        FreeLoginManager manager = FreeLoginManager.getInstance();
        manager.setLoginInfo(launchInfo(5, 1, "cgtk_c_1"));
        CgInfo info = manager.getCgLoginParams();
        assertTrue(info.isValid() && manager.isCloudLaunchInfoValid());
        assertEquals(5, info.getLoginMode());
        assertEquals(ePlatform.WX, info.getPlatform());
        assertEquals("c_1", info.getCloudUserId());
        assertEquals("x", info.cgExtra);
        assertEquals("g1", info.getYybIdentityInfo().getGuid());

        // Empty input and malformed JSON both give the shared CgInfo.EMPTY instance, which is
        // checked by identity.
        manager.setLoginInfo("");
        assertSame(CgInfo.EMPTY, manager.getCgLoginParams());
        manager.setLoginInfo("{not json");
        assertSame(CgInfo.EMPTY, manager.getCgLoginParams());
        assertFalse(manager.isCloudLaunchInfoValid());
    }

    @Test
    public void loginResultsGoToTheHostAsEventsOnlyInTheCloud() throws Exception {
        FreeLoginModule module = (FreeLoginModule) ModuleManager.getInstance().getModule("user_free_login");
        // After onStart, only listeners added since setUp emptied the list receive the
        // notifications below.
        module.onStart();
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = ePlatform.QQ.val();
        ret.open_id = "o_7";
        // Outside the cloud the event counter must not move.
        String before = CgSdk.getInstance().getProp("gameEvent.count");
        LoginManager.getListeners().forEach(listener -> listener.OnLoginNotify(ret));
        assertEquals(before, CgSdk.getInstance().getProp("gameEvent.count"));

        System.setProperty("cghost.cloudGameEnv", "true");
        LoginManager.getListeners().forEach(listener -> listener.OnLoginNotify(ret));
        // With the cloud flag set, the last event is the login result, with the open id, success
        // and "qq" for the QQ platform.
        JSONObject event = new JSONObject(StringCodec.decode(CgSdk.getInstance().getProp("gameEvent.last")));
        assertEquals("YSDK_LOGIN_RESULT_EVENT", event.getString("eventType"));
        JSONObject data = new JSONObject(event.getString("data"));
        assertEquals("o_7", data.getString("gameOpenId"));
        assertTrue(data.getBoolean("isLoginSucc"));
        assertEquals("qq", data.getString("loginChannel"));
    }

    @Test
    public void theHostsNotificationsReachRegisteredEvents() throws Exception {
        // A CopyOnWriteArrayList lets waitFor read the list while the callbacks append to it.
        List<String> heard = new CopyOnWriteArrayList<>();
        CgSdk.getInstance().register(new CgSdkEvent() {
            @Override public void onCloudInfo(CloudInfo info) { heard.add("cloud " + info.platformId); }
            @Override public void onLoginRet(String json) { heard.add("login " + json); }
            @Override public void onMidasPayRet(String json) { heard.add("pay " + json); }
            @Override public void onDeviceInfo(DeviceInfo info) { heard.add("device " + info.os + " " + info.cloudGameEnv); }
            @Override public void onClientEvent(String event) { heard.add("event " + event); }
        });
        CgSdk.getInstance().init();
        System.setProperty("cghost.cloudGameEnv", "true");
        CgSdk.getInstance().getDeviceInfoAsync();
        // The second entry is "login " plus the JSON, and substring(6) strips that 6-character
        // prefix before ret is read.
        assertTrue(CgSdk.getInstance().loginWith("{\"platform\":\"qq\"}"));
        waitFor(heard, 2);
        assertEquals("device Linux true", heard.get(0));
        assertEquals(0, new JSONObject(heard.get(1).substring(6)).getInt("ret"));
    }

    private static UserListener recorder(List<String> list) {
        return new UserListener() {
            // An entry reads "ret/flag open_id pf", so a success reads "0/0 c_1
            // yybcloudgame_host1" and a failure with empty strings reads "1/3100  ".
            @Override public void OnLoginNotify(UserLoginRet ret) { list.add(ret.ret + "/" + ret.flag + " " + ret.open_id + " " + ret.pf); }
            @Override public void OnRelationNotify(UserRelationRet ret) { }
            @Override public void OnWakeupNotify(WakeupRet ret) { }
        };
    }

    /**
     * This returns once the first login is heard or about 3 s have passed (300 rounds of 10 ms,
     * each idling the looper), so the list may be empty.
     */
    private static List<String> start() throws Exception {
        BackendServer.start().configure();
        ModuleManager.getInstance().loadDefaultModules();
        ModuleManager.getInstance().startAll();
        List<String> game = new CopyOnWriteArrayList<>();
        LoginManager.getInstance().getUserService().setUserListener(recorder(game));
        LoginManager.getInstance().getUserService().autoLogin();
        for (int i = 0; i < 300 && game.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return game;
    }

    @Test
    public void theCloudStartLogsThePlayerInThroughTheTokenExchangeAndTellsTheHost() throws Exception {
        System.setProperty("cghost.cloudGameEnv", "true");
        System.setProperty("cghost.loginInfo", launchInfo(1, 0, "cgtk_c_1"));
        // Mode 1 gives the cloud user id as open id and a pf built from the host app id "host1".
        assertEquals(List.of("0/0 c_1 yybcloudgame_host1"), start());
        JSONObject event = new JSONObject(StringCodec.decode(CgSdk.getInstance().getProp("gameEvent.last")));
        assertEquals("YSDK_LOGIN_RESULT_EVENT", event.getString("eventType"));
    }

    @Test
    public void theCloudStartTellsTheHostTheInitResult() throws Exception {
        // With no launch info set, starting the modules still reports an init event carrying the
        // core's SDK version.
        System.setProperty("cghost.cloudGameEnv", "true");
        ModuleManager.getInstance().loadDefaultModules();
        ModuleManager.getInstance().startAll();
        JSONObject event = new JSONObject(StringCodec.decode(CgSdk.getInstance().getProp("gameEvent.last")));
        assertEquals("YSDK_CG_INIT_RESULT_EVENT", event.getString("eventType"));
        assertEquals(YsdkCore.getInstance().getSdkVersion(), new JSONObject(event.getString("data")).getString("ysdkVersion"));
    }

    @Test
    public void aRechargeAfterTheCloudQqLoginReachesMidasWithTheLaunchPayToken() throws Exception {
        System.setProperty("cghost.cloudGameEnv", "true");
        System.setProperty("cghost.loginInfo", launchInfo(1, 0, "cgtk_c_1"));
        assertEquals(1, start().size());
        // An activity is created before the recharge, which must answer with flag 4001.
        YsdkCore.getInstance().onFirstActivityCreated(Robolectric.buildActivity(Activity.class).setup().get());
        List<PayRet> paid = new CopyOnWriteArrayList<>();
        ((PayApi) ModuleManager.getInstance().getModule("pay")).recharge("1", "60", false, null, "", paid::add);
        MainLooper.waitFor(() -> !paid.isEmpty());
        assertEquals(4001, paid.get(0).flag);
    }

    /** Starts in the cloud with this launch info, the game then logging in with platform (if any); the last login it hears. */
    private static String lastCloudLogin(String info, ePlatform platform) throws Exception {
        System.setProperty("cghost.cloudGameEnv", "true");
        System.setProperty("cghost.loginInfo", info);
        List<String> game = start();
        // Without a platform, this waits for two results from the start; with one, it waits for
        // one more than already heard, counted before the login is sent.
        int heard = platform == null ? 2 : game.size() + 1;
        if (platform != null) {
            LoginManager.getInstance().getUserService().login(platform);
        }
        for (int i = 0; i < 300 && game.size() < heard; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns the latest entry, or "" when nothing arrived.
        return game.isEmpty() ? "" : game.get(game.size() - 1);
    }

    @Test
    public void modeFiveHandsItsRecordToThePlatformModuleThatLogsIn() throws Exception {
        String last = lastCloudLogin(launchInfo(5, 0, "cgtk_c_1"), null);
        assertTrue(last, last.startsWith("0/0 c_1 "));
    }

    @Test
    public void modeFiveWithTheWeChatChannelHandsItsRecordToTheWeChatModule() throws Exception {
        String last = lastCloudLogin(launchInfo(5, 1, "atk_c_1"), null);
        assertTrue(last, last.startsWith("0/0 c_1 "));
    }

    @Test
    public void modeSixLogsInWithTheAccountOfTheInnerLogin() throws Exception {
        // Mode 6 also needs cloudProxyCode; the resulting open id starts with "cg_".
        String info = new JSONObject(launchInfo(6, 0, "cgtk_c_1")).put("cloudProxyCode", "px1").toString();
        String last = lastCloudLogin(info, ePlatform.QQ);
        assertTrue(last, last.startsWith("0/0 cg_"));
    }

    @Test
    public void outsideTheCloudTheStartTakesNoCloudPath() throws Exception {
        System.setProperty("cghost.loginInfo", launchInfo(1, 0, "cgtk_c_1"));
        // The index of the last token exchange is recorded before the start, so an unchanged index
        // after it means no exchange ran.
        int exchanges = BackendServer.start().paths().lastIndexOf("/auth/cloud_token");
        assertEquals(List.of("1/3100  "), start());
        assertEquals(exchanges, BackendServer.start().paths().lastIndexOf("/auth/cloud_token"));
    }

    @Test
    public void theModeTableRefusesUnknownModes() throws Exception {
        assertTrue(CgHandlerRegistry.getHandler(1) instanceof CgTokenLoginHandler);
        assertTrue(CgHandlerRegistry.getHandler(5) instanceof PlatformFreeLoginHandler);
        assertTrue(CgHandlerRegistry.getHandler(6) instanceof CgInnerLoginHandler);
        // Modes outside 1, 5 and 6, including negatives, map to UnsupportedLoginHandler.
        for (int mode : new int[] {-1, 0, 4, 7, 99}) {
            assertTrue(CgHandlerRegistry.getHandler(mode) instanceof UnsupportedLoginHandler);
        }
        List<String> heard = new CopyOnWriteArrayList<>();
        FreeLoginModule module = new FreeLoginModule();
        module.addUserListener(recorder(heard));
        module.setGameInfo(new CgInfoParser().parse(launchInfo(7, 0, "cgtk_c_1")));
        // Mode 7 fails with 8004, and the empty info fails with 103104, both with empty open id
        // and pf.
        module.refreshLogin();
        module.setGameInfo(CgInfo.EMPTY);
        module.refreshLogin();
        assertEquals(List.of("1/8004  ", "1/103104  "), heard);
    }
}
