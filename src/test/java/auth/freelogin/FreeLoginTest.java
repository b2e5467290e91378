package auth.freelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.common.codec.StringCodec;
import app.modules.ModuleManager;
import app.sdk.game.core.modules.user.impl.freelogin.FreeLoginModule;
import app.user.LoginManager;
import cloud.almetro.info.CgInfo;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeLoginTest {

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ModuleManager.instance = new ModuleManager();
        ModuleManager.getInstance().started = true;
        FreeLoginManager.instance = null;
        LoginManager.getListeners().clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("cghost.cloudGameEnv");
        System.clearProperty("cghost.loginInfo");
    }

    static String launchInfo(int mode, int channel, String token) throws Exception {
        String extra = new JSONObject().put("others_extra", "x")
                .put("yyb_identity_info", new JSONObject().put("guid", "g1").put("openid", "o1")).toString();
        return new JSONObject().put("hostAppid", "host1").put("hostUserID", "h_1").put("cloudUserID", "c_1")
                .put("cloudToken", token).put("loginChannel", channel).put("loginMode", mode)
                .put("cloudPayToken", "ptk_c_1").put("extraData", StringCodec.encode(extra)).toString();
    }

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

        manager.setLoginInfo("");
        assertSame(CgInfo.EMPTY, manager.getCgLoginParams());
        manager.setLoginInfo("{not json");
        assertSame(CgInfo.EMPTY, manager.getCgLoginParams());
        assertFalse(manager.isCloudLaunchInfoValid());
    }

    @Test
    public void loginResultsGoToTheHostAsEventsOnlyInTheCloud() throws Exception {
        FreeLoginModule module = (FreeLoginModule) ModuleManager.getInstance().getModule("user_free_login");
        module.onStart();
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = ePlatform.QQ.val();
        ret.open_id = "o_7";
        String before = CgSdk.getInstance().getProp("gameEvent.count");
        LoginManager.getListeners().forEach(listener -> listener.OnLoginNotify(ret));
        assertEquals(before, CgSdk.getInstance().getProp("gameEvent.count"));

        System.setProperty("cghost.cloudGameEnv", "true");
        LoginManager.getListeners().forEach(listener -> listener.OnLoginNotify(ret));
        JSONObject event = new JSONObject(StringCodec.decode(CgSdk.getInstance().getProp("gameEvent.last")));
        assertEquals("YSDK_LOGIN_RESULT_EVENT", event.getString("eventType"));
        JSONObject data = new JSONObject(event.getString("data"));
        assertEquals("o_7", data.getString("gameOpenId"));
        assertTrue(data.getBoolean("isLoginSucc"));
        assertEquals("qq", data.getString("loginChannel"));
    }

    @Test
    public void theHostsNotificationsReachRegisteredEvents() throws Exception {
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
        assertTrue(CgSdk.getInstance().loginWith("{\"platform\":\"qq\"}"));
        waitFor(heard, 2);
        assertEquals("device Linux true", heard.get(0));
        assertEquals(0, new JSONObject(heard.get(1).substring(6)).getInt("ret"));
    }
}
