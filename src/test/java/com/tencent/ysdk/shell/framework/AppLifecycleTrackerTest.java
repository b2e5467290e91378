/*
 * Checks that AppLifecycleTracker reports a cold launch once it is registered, and a warm launch
 * with a new session once the app has been in the background for more than sixty seconds. Reports
 * land in BackendServer and are told apart by the launchType inside each report's ext field.
 * Instead of waiting a minute, the test uses reflection between stop and restart to move the
 * tracker's static backgroundTimestamp back by 61 seconds.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLifecycleTrackerTest {

    /**
     * Counts reports whose ext holds "launchType":"<type>" exactly, so cold and warm are counted
     * apart; reports without ext are skipped.
     */
    private static long launchReports(BackendServer backend, String type) {
        return backend.reports().stream().map(r -> r.get("ext"))
                .filter(ext -> ext != null && ext.contains("\"launchType\":\"" + type + "\"")).count();
    }

    /**
     * Polls up to 100 times at 100 ms (about 10 s) until the count is reached, then waits another
     * 300 ms so that a late extra report fails the exact-count check.
     */
    private static void awaitReports(BackendServer backend, String type, long count) throws Exception {
        for (int i = 0; i < 100 && launchReports(backend, type) < count; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(count, launchReports(backend, type));
    }

    @Test
    public void warmLaunchIsReportedAfterSixtySecondsInBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YsdkCore.getInstance().setApplication(app);
        BackendServer backend = BackendServer.start();
        backend.configure();
        // Marks the SDK as initialised directly, without running its initialisation.
        YsdkCore.getInstance().setInitialized(true);
        AppLifecycleTracker.register(app);

        // the queued cold report may run before the first start
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        awaitReports(backend, "cold", 1);
        controller.start().resume();
        String firstSession = AppLifecycleTracker.getSessionId();
        assertFalse(firstSession.isEmpty());

        // back within a minute: same session, no launch report
        controller.pause().stop().restart().resume();
        assertEquals(firstSession, AppLifecycleTracker.getSessionId());

        controller.pause().stop();
        Field background = AppLifecycleTracker.class.getDeclaredField("backgroundTimestamp");
        background.setAccessible(true);
        // The field is static, hence null as the target. Lowering it by 61,000 ms makes the stop
        // appear 61 s old.
        background.setLong(null, background.getLong(null) - 61_000);
        controller.restart().resume();
        assertNotEquals(firstSession, AppLifecycleTracker.getSessionId());
        // The old session becomes the previous one.
        assertEquals(firstSession, AppLifecycleTracker.getPreviousSessionId());
        awaitReports(backend, "warm", 1);
    }
}
