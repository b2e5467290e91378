/*
 * Drives AdModule against a local BackendServer on a Robolectric activity and checks what it puts
 * on screen and what it reports. setUp points YsdkCore at the application and the first activity,
 * starts and configures the backend, and clears the AdModule singleton so each test builds a fresh
 * one. Ad windows are found by scanning the window manager's views for the skip label. Reports are
 * read back from the events the server has recorded.
 */
package app.modules.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.sdk.game.core.modules.ad.protocol.AdInfo;

import com.game.R;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdModuleTest {
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        server.configure();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkCore.getInstance().onFirstActivityCreated(activity);
        // Resetting the static instance keeps ad state, such as a set adInfo or a registered
        // loginListener, from carrying over between tests.
        AdModule.instance = null;
    }

    /** The ad windows on screen (the activity's own window is left out). */
    private List<View> windows() {
        // The shadow window manager lists every view added as a window, which lets the test see ad
        // popups that sit outside the activity's own view tree.
        ShadowWindowManagerImpl manager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> ads = new ArrayList<View>();
        for (View view : manager.getViews()) {
            // Matching on the skip label id is what leaves out the activity's own window, which
            // has no such view.
            if (view.findViewById(R.id.com_tencent_ysdk_ad_jumpover) != null) {
                ads.add(view);
            }
        }
        return ads;
    }

    private boolean reported(String event) {
        // Scans every report the server has received and returns true as soon as one carries the
        // given event name.
        for (Map<String, String> report : server.reports()) {
            if (event.equals(report.get("event"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adFetchedAtStartShowsAfterLoginAndClosesAfterItsCountdown() throws Exception {
        // The ad info is loaded in the background, so the test waits until the module has
        // registered its loginListener before it simulates a login.
        AdModule.getInstance().loadAdInfo();
        waitFor(() -> AdModule.getInstance().loginListener != null);
        // The floating window is shown on the activity before the login notification is delivered.
        FloatingWindowManager.getInstance().show(activity);
        UserLoginRet login = new UserLoginRet();
        // A login result with ret, flag and login type all set to 0 is passed directly to the
        // module's listener instead of going through a login flow.
        login.ret = 0;
        login.flag = 0;
        login.setLoginType(0);
        AdModule.getInstance().loginListener.OnLoginNotify(login);

        // Worked countdown: the label reads "跳过 2" when the window appears and "跳过 1" after one
        // simulated second. After two more seconds the window is gone.
        waitFor(() -> windows().size() == 1 && "跳过 2".contentEquals(skipLabel().getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 1", skipLabel().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, windows().size());
        // The show event and the jump-over event must both reach the backend, so waitFor polls
        // until both appear.
        waitFor(() -> reported("YSDK_AD_SHOW_AD") && reported("YSDK_AD_JUMP_OVER_AD"));
    }

    private TextView skipLabel() {
        // Only the first ad window is read, because the test waits for exactly one to be on
        // screen.
        TextView label = windows().get(0).findViewById(R.id.com_tencent_ysdk_ad_jumpover);
        assertNotNull(label);
        return label;
    }

    @Test
    public void adOutsideItsTimeWindowIsOnlyCached() throws Exception {
        AdInfo ended = new AdInfo();
        ended.imageUrl = server.baseUrl() + "/files/none.png";
        ended.actionUrl = "http://127.0.0.1/ad";
        // The ad started 60 s ago and ended 1 s ago, so now lies outside its time window. It is
        // set on the module directly before showAd runs.
        ended.startTime = System.currentTimeMillis() - 60000L;
        ended.endTime = System.currentTimeMillis() - 1000L;
        AdModule.getInstance().adInfo = ended;
        AdModule.getInstance().showAd();
        // An ad outside its time window produces only the cache event and no window.
        waitFor(() -> reported("YSDK_AD_CACHE_AD"));
        assertEquals(0, windows().size());
    }
}
