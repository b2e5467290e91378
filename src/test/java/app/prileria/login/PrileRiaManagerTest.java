/*
 * Simulates a launch from a sandbox host and checks how PrileRiaManager and the user module react.
 * setUp loads only the user module on a fresh ModuleManager and resets the PrileRiaManager
 * singleton and the login listeners. It records two channels: heard collects the login types seen
 * by LoginManager listeners, and game collects the flags delivered to the game's UserListener. The
 * test registers MiniboxProvider under the host's authority and runs FreeLoginModule.onStart. It
 * then tries a login and finally replays a successful login result to every listener.
 */
package app.prileria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import app.login.user.UserServiceModule;
import app.modules.ModuleManager;
import app.sdk.game.core.modules.user.impl.freelogin.FreeLoginModule;
import app.user.LoginManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrileRiaManagerTest {

    /** The sandbox host's provider: launches the game for the QQ user 222, keeping the login. */
    public static class MiniboxProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Only the getYSDKLoginParams method gets the bundle; any other method returns null. The
         * remaining provider methods return null or 0 and do nothing.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("keep_login_status", true);
            bundle.putString("user_id", "222");
            return "getYSDKLoginParams".equals(method) ? bundle : null;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final List<String> game = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // A new ModuleManager with only the user module loaded keeps other modules from reacting
        // to these logins.
        ModuleManager.instance = new ModuleManager();
        ModuleManager.getInstance().loadModuleByName("user");
        PrileRiaManager.instance = null;
        LoginManager.getListeners().clear();
        // Logs every login type that reaches the LoginManager listeners.
        LoginManager.addLoginListener(ret -> heard.add("type " + ret.getLoginType()));
        LoginManager.getInstance().getUserService().setUserListener(new UserListener() {
            @Override public void OnLoginNotify(UserLoginRet ret) { game.add("login " + ret.flag); }
            @Override public void OnRelationNotify(UserRelationRet ret) { }
            @Override public void OnWakeupNotify(WakeupRet ret) { }
        });
    }

    @Test
    public void aSandboxLaunchForAnotherUinLogsOutOnlyQqMayLogInAndTheLoginKeepsTheUin() {
        // The cached uin 111 differs from the 222 the host provider returns.
        PrileRiaManager.getInstance().saveUinCache("111");
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.tencent.mobileqq.minibox_provider";
        info.name = MiniboxProvider.class.getName();
        info.packageName = "com.tencent.mobileqq";
        // Registering the provider info with the shadow package manager and then creating the
        // provider makes the authority resolvable under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(MiniboxProvider.class).create(info);
        // onStart must switch the manager to sandbox mode and produce exactly one listener
        // notification, of login type 3.
        new FreeLoginModule().onStart();
        assertTrue(PrileRiaManager.getInstance().isSandboxMode());
        assertEquals(List.of("type 3"), heard);

        ((UserServiceModule) LoginManager.getInstance().getUserService()).login(ePlatform.WX);
        // Idling the main looper delivers the queued notification and the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("login 5002"), game);
        assertEquals("请使用QQ登录", ShadowToast.getTextOfLatestToast());

        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        // A successful result pushed through all listeners makes the manager replace the cached
        // uin 111 with the host's 222.
        LoginManager.getListeners().forEach(listener -> listener.OnLoginNotify(ret));
        assertEquals("222", PrileRiaManager.getInstance().getCachedUin());
    }
}
