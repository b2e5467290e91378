/*
 * Checks how ModuleManager decides which modules may load, and when. Each test saves app ids or
 * debug settings through ConfigWriter.saveConfig before calling the manager, so canLoad and
 * startAll act on whatever config was saved last. setUp first hands the Robolectric application to
 * YsdkCore.
 */
package app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleManagerTest {

    /**
     * Saves a single config JSON holding all three ids. Passing empty strings is how these tests
     * model an id that was never configured.
     */
    private static void appIds(String qq, String wx, String pay) throws Exception {
        ConfigWriter.getInstance().saveConfig(
                new JSONObject().put("QQ_APP_ID", qq).put("WX_APP_ID", wx).put("OFFER_ID", pay).toString());
    }

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void canLoadBlocksPlatformsWithoutTheirAppIds() throws Exception {
        ModuleManager manager = new ModuleManager();
        // With all three ids empty, the user_qq, user_wx and pay modules are refused, while
        // user_guest still loads.
        appIds("", "", "");
        assertFalse(manager.canLoad("user_qq") || manager.canLoad("user_wx") || manager.canLoad("pay"));
        assertTrue(manager.canLoad("user_guest"));
        // After non-empty ids are saved, the same manager instance accepts the three modules
        // without being rebuilt, so canLoad reads the config on each call.
        appIds("1101", "wx1101", "1101");
        assertTrue(manager.canLoad("user_qq") && manager.canLoad("user_wx") && manager.canLoad("pay"));
    }

    @Test
    public void getModuleLoadsOnDemandOnlyAfterTheDefaults() throws Exception {
        appIds("", "", "");
        ModuleManager manager = new ModuleManager();
        // Before loadDefaultModules, getModule returns null rather than loading report on demand.
        assertNull(manager.getModule("report"));
        manager.loadDefaultModules();
        // The defaults include stat, immersiveIcon and icon but leave user_qq and report unloaded,
        // so the getModule call below is what loads report.
        assertTrue(manager.isLoaded("stat") && manager.isLoaded("immersiveIcon") && manager.isLoaded("icon"));
        assertFalse(manager.isLoaded("user_qq") || manager.isLoaded("report"));
        assertNotNull(manager.getModule("report"));
        assertEquals("report", manager.getModule("report").moduleName);
    }

    @Test
    public void startAllRunsTheSelfChecksInDebugMode() throws Exception {
        // Debug mode is switched on and YSDK_URL is set to another host. startAll's self-check is
        // expected to raise a toast that names YSDK_URL.
        ConfigWriter.getInstance().saveConfig(
                new JSONObject().put("YSDK_DEBUG", "true").put("YSDK_URL", "http://elsewhere").toString());
        new ModuleManager().startAll();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("YSDK_URL"));
    }
}
