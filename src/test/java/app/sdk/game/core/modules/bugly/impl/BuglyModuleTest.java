/*
 * Checks that the crash handling set up by the default modules reports an uncaught exception to
 * the backend and then passes it to the default handler that was installed earlier. The test
 * installs a recording handler first, loads the default modules and sets the bugly listener. It
 * then delivers a crash through whatever handler is now the default and polls the server for the
 * YSDK_Crash report.
 */
package app.sdk.game.core.modules.bugly.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.modules.ModuleManager;
import backend.BackendServer;

import com.tencent.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuglyModuleTest {

    @Test
    public void crashIsReportedWithTheGameExtrasThenHandedOn() throws Exception {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        BackendServer backend = BackendServer.start();
        backend.configure();
        // A one-element array lets the lambda store the error it receives.
        Throwable[] handedOn = new Throwable[1];
        // Installed before the modules load, so it is the earlier handler that the crash handling
        // hands errors on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
        ModuleManager.getInstance().loadDefaultModules();
        // The listener is set before the crash so the report can carry the game's extras, which
        // are checked in ext below.
        YSDKApi.setBuglyListener(new YSDKCallback());

        IllegalStateException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // The very same exception object must reach the earlier handler.
        assertSame(crash, handedOn[0]);
        Map<String, String> report = null;
        // Polls up to 100 times, 100 ms apart, for about 10 s in total, because the report arrives
        // asynchronously.
        for (int i = 0; i < 100 && report == null; i++) {
            report = backend.reports().stream().filter(r -> "YSDK_Crash".equals(r.get("event"))).findFirst().orElse(null);
            Thread.sleep(100);
        }
        assertTrue(report.get("ext").contains("crashing message for bugly"));
    }
}
