/*
 * Exercises AntiAddictManager.checkAntiAddict, which takes a judgement JSON, a visitor JSON and a
 * recheck flag. It answers through the test's AntiAddictCallback, the game-facing
 * AntiAddictListener or the register window and its close listener. The manager is a shared
 * singleton, so setUp clears it and reinstalls the listeners before each test. Every callback and
 * listener call is logged as a string in events, and each test asserts the exact sequence. Timed
 * checks advance Robolectric's paused main looper to move the clock.
 */
package app.modules.antiaddict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import app.modules.antiaddict.callback.AntiAddictCallback;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AntiAddictManagerTest {
    /**
     * Ordered record of every callback. Tests compare the whole list, so an extra, missing or
     * reordered call fails.
     */
    private final List<String> events = new ArrayList<>();
    private final AntiAddictManager manager = AntiAddictManager.getInstance();

    private final AntiAddictCallback callback = new AntiAddictCallback() {
        @Override public void onPassed() { events.add("passed"); }
        @Override public void onInstructions(AntiAddictRet ret) { events.add("instructions " + ret.content); }
        @Override public void onUnregistered() { events.add("unregistered"); }
        @Override public void onNeedRegister() { events.add("needRegister"); }
        @Override public void onVisitorSwitch(int value) { events.add("visitorSwitch " + value); }
    };

    @Before
    public void setUp() {
        // Clears state that an earlier test left on the singleton before new listeners are
        // attached.
        manager.clearAntiAddict();
        manager.setAntiAddictListener(new AntiAddictListener() {
            @Override public void onLoginLimitNotify(AntiAddictRet ret) { events.add("loginLimit " + ret.ret); }
            @Override public void onTimeLimitNotify(AntiAddictRet ret) { events.add("timeLimit " + ret.ret); }
        });
        manager.setAntiRegisterWindowCloseListener(() -> events.add("windowClose"));
    }

    /**
     * A null string becomes a null JSONObject, which is how a missing judgement or visitor answer
     * is modelled. The boolean returned is checkAntiAddict's own result.
     */
    private boolean check(String judge, String visitor, boolean recheck) throws Exception {
        return manager.checkAntiAddict(judge == null ? null : new JSONObject(judge),
                visitor == null ? null : new JSONObject(visitor), callback, recheck);
    }

    @Test
    public void eachJudgementReachesItsCallbackRole() throws Exception {
        // With neither payload, or with only a realName 1 judgement, the check returns false.
        assertFalse(check(null, null, false));
        assertFalse(check("{\"realName\":1}", null, false));
        // A visitor payload alone returns true and marks the user as a visitor. The realName 1
        // judgement that follows clears that mark.
        assertTrue(check(null, "{\"remainTime\":3600}", true));
        assertTrue(manager.isVisitor());
        assertTrue(check("{\"realName\":1,\"title\":\"t\",\"content\":\"1.5h a day\"}", null, false));
        assertFalse(manager.isVisitor());
        // Both calls send the same realName 0 judgement with visitorSwitch 1 and both return true;
        // only the recheck flag differs between them.
        assertTrue(check("{\"realName\":0,\"visitorSwitch\":1}", null, false));
        assertTrue(check("{\"realName\":0,\"visitorSwitch\":1}", null, true));
        // Only the four calls that returned true can have added these five events, and the list
        // fixes their order.
        assertEquals(List.of("passed", "instructions 1.5h a day", "loginLimit 0", "visitorSwitch 1", "unregistered"),
                events);
    }

    @Test
    public void needRegisterShowsTheWindowWhoseCloseReachesTheGame() throws Exception {
        // The register window needs an activity, so one is built and registered as the first
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkCore.getInstance().onFirstActivityCreated(activity);
        assertTrue(check("{\"realName\":0}", null, false));
        // Runs pending main-looper tasks so the dialog exists before getLatestDialog fetches it.
        // The second idle lets the close listener log windowClose after needRegister.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("needRegister", "windowClose"), events);
    }

    @Test
    public void playTimeCountsOnlyInForeground() throws Exception {
        // A real-name user with 60 s of remaining play time.
        check("{\"realName\":1,\"remainTime\":60}", null, false);
        manager.setGameStart();
        // Worked timeline: 40 s are counted in the foreground and the 600 s in the background are
        // not. The next 19 s bring the total to 59 s, with no event yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        manager.onAppBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        manager.onAppForeground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(events.isEmpty());
        // Two more seconds take the total past 60 s, and the time-limit notification fires once
        // with ret 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("timeLimit 0"), events);
    }
}
