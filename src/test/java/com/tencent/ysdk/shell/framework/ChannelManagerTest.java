/*
 * Checks that ChannelManager reads the channel id from the zip comment of the APK file its
 * activity reports, and that it falls back to eight zeros when there is no comment. channelOf
 * writes a one-entry zip to a temp file, points ApkActivity's code path at it, and refreshes
 * ChannelManager from a freshly set up ApkActivity.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelManagerTest {

    /**
     * Its code path is the static apkPath, which channelOf sets before the activity is built.
     */
    public static class ApkActivity extends Activity {
        static String apkPath;

        @Override
        public String getPackageCodePath() {
            return apkPath;
        }
    }

    private static String channelOf(String comment) throws Exception {
        File apk = File.createTempFile("channel", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // A single one-byte entry makes a valid zip; only the comment matters here.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
            zip.closeEntry();
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        ApkActivity.apkPath = apk.getPath();
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ChannelManager.getInstance().refreshAppInfo(Robolectric.buildActivity(ApkActivity.class).setup().get());
        return ChannelManager.getInstance().getChannelId();
    }

    @Test
    public void channelComesFromTheApkComment() throws Exception {
        assertEquals("10012345", channelOf("10012345"));
        assertEquals("00000000", channelOf(null));
    }
}
