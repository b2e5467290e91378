/*
 * Robolectric tests of the cloud-settings pull against a BackendServer. A start pull writes its
 * switches into config. A switch response with an empty sdkConf leaves the saved config as it was,
 * and a guest login adds exactly one pull of its own. Because each pull finishes asynchronously,
 * the tests poll YSDK_SWITCH_SCENE for the scene value it writes: "0" after a start pull, "1"
 * after the login.
 */
package app.cloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.MainLooper.waitFor;

import android.app.Application;

import app.cloud.settings.pull.SwitchFetcher;
import app.modules.ModuleManager;
import config.update.SwitchRequest;
import config.update.UpdateConfResponse;
import app.user.LoginManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSettingsTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // Clearing the core singleton gives each test a fresh instance bound to this test's
        // application.
        YsdkCore.instance = null;
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Where an installed app's native libraries are; the host leaves it unset.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir() + "/lib";
        // Started before any pull, so server.paths() records every request the test makes.
        server = BackendServer.start();
        server.configure();
    }

    @Test
    public void startPullSavesTheSwitchesThatTheAppThenReads() throws Exception {
        CloudSettingsApi.getInstance().pullCloudSettings(0);
        waitFor(() -> "0".equals(ConfigReader.getString("YSDK_SWITCH_SCENE", "")));
        assertTrue(server.paths().contains("/conf/get_switch"));
    }

    @Test
    public void onlyANonEmptySdkConfIsSaved() {
        SwitchRequest param = new SwitchRequest();
        SwitchFetcher.SwitchResponseCallback callback = SwitchFetcher.getInstance().new SwitchResponseCallback(param);
        UpdateConfResponse response = new UpdateConfResponse();
        response.status = 0;
        response.sdkConf = "";
        callback.onResponse(response);
        // The empty sdkConf is skipped, so the key keeps the 3 already in config; the second
        // response then replaces it with 5.
        assertEquals(3, ConfigReader.getInt("YSDK_WAKE_TIMES", 0));

        response.sdkConf = "{\"YSDK_WAKE_TIMES\":\"5\"}";
        callback.onResponse(response);
        assertEquals(5, ConfigReader.getInt("YSDK_WAKE_TIMES", 0));
    }

    @Test
    public void loginPullsTheSwitchesOfTheAccount() throws Exception {
        // Singletons and login listeners left by other tests are cleared, so the pull count below
        // depends only on what this test loads.
        ModuleManager.instance = null;
        SettingsManager.instance = null;
        SwitchFetcher.instance = null;
        LoginManager.listeners.clear();
        CloudSettingsApi.getInstance().pullCloudSettings(0);
        waitFor(() -> "0".equals(ConfigReader.getString("YSDK_SWITCH_SCENE", "")));
        ModuleManager.getInstance().loadDefaultModules();
        // Counted after the first start pull has finished, so that pull is part of the baseline.
        int pulls = Collections.frequency(server.paths(), "/conf/get_switch");
        YSDKApi.login(ePlatform.Guest);
        waitFor(() -> "1".equals(ConfigReader.getString("YSDK_SWITCH_SCENE", "")));
        // A later start pull is answered after all that the login sent: the login pulled once.
        CloudSettingsApi.getInstance().pullCloudSettings(0);
        waitFor(() -> "0".equals(ConfigReader.getString("YSDK_SWITCH_SCENE", "")));
        // pulls + 2 is the login's pull plus the second start pull; a second pull from the login
        // would make it pulls + 3.
        assertEquals(pulls + 2, Collections.frequency(server.paths(), "/conf/get_switch"));
    }
}
