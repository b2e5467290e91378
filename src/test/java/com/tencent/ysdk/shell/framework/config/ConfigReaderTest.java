/*
 * Checks ConfigReader's two layers: values read from the ini on reload, and values saved through
 * ConfigWriter that then override them key by key. Keys found in neither layer give the caller's
 * default.
 */
package com.tencent.ysdk.shell.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.shell.framework.YsdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigReaderTest {
    @Test
    public void readsTheIniAndThenTheCloudSwitchesSavedOverIt() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ConfigReader.reload();
        // Reload also carries the ini's app id into YsdkCore.
        assertEquals("1000000001", YsdkCore.getInstance().getQqAppId());
        assertTrue(ConfigReader.getBoolean("YSDK_SHARE_SWITCH", false));
        assertEquals(30, ConfigReader.getInt("YSDK_LOGIN_INTERVAL", 0));
        assertEquals("fallback", ConfigReader.getString("YSDK_NOT_CONFIGURED", "fallback"));

        // The account is set before saveConfig. The saved JSON holds every value as a string, and
        // "0" reads as false.
        ConfigWriter.getInstance().setAccount(1, "openid");
        ConfigWriter.getInstance().saveConfig("{\"YSDK_SHARE_SWITCH\":\"0\",\"YSDK_WAKE_TIMES\":\"5\"}");
        assertFalse(ConfigReader.getBoolean("YSDK_SHARE_SWITCH", true));
        assertEquals(5, ConfigReader.getInt("YSDK_WAKE_TIMES", 3));
        // A key that the saved JSON leaves out keeps its ini value.
        assertEquals(30, ConfigReader.getInt("YSDK_LOGIN_INTERVAL", 0));
    }
}
