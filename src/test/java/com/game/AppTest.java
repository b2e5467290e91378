/*
 * Checks which manifest meta-data values App passes to UMConfigure.preInit, and how
 * App.getMetaData answers for a missing key and for a value added at run time.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void onCreateHandsUmengTheManifestMetaData() {
        // UM_APPKEY carries the "str-" prefix; CHANNEL is a number in the manifest.
        assertEquals("placeholder_um_appkey", UMConfigure.preInitAppKey);
        // The numeric CHANNEL reaches preInit as the text 10001.
        assertEquals("10001", UMConfigure.preInitChannel);
        // A key missing from the meta-data yields null rather than an exception.
        assertNull(App.getMetaData("NO_SUCH_KEY"));
        // A value shorter than the four-character prefix, put into the installed package's
        // meta-data at run time, must come back unchanged.
        shadowOf(App.getInstance().getPackageManager()).getInternalMutablePackageInfo("com.game")
                .applicationInfo.metaData.putString("SHORT", "ab");
        assertEquals("ab", App.getMetaData("SHORT"));
    }
}
