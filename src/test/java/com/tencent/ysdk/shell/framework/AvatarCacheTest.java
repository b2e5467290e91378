/*
 * Checks that AvatarCache replaces the bitmap it shows when the same user gets a new avatar URL.
 * The test configures BackendServer, loads the default modules and logs in as a guest to get an
 * open id. It then sets two avatars for that id, each a fresh PNG file, and loads each into an
 * ImageView on a live activity. Loading ends asynchronously, so shown polls the view while idling
 * the main looper.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import app.modules.ModuleManager;
import app.user.LoginManager;
import backend.BackendServer;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvatarCacheTest {

    /**
     * Writes a 4x4 PNG to a new temp file and returns it as a file URI; each call yields a
     * different file, and so a different URL.
     */
    private static String avatarFile() throws Exception {
        File file = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    /**
     * Idles the looper and sleeps 50 ms up to 100 times (about 5 s), stopping once the view holds
     * a bitmap other than previous. It returns the bitmap shown at that point, or null if there is
     * no drawable. Passing null as previous accepts the first bitmap that appears.
     */
    private static Bitmap shown(ImageView view, Bitmap previous) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap() != previous) {
                break;
            }
            Thread.sleep(50);
        }
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void aNewAvatarUrlReplacesTheCachedBitmap() throws Exception {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        BackendServer.start().configure();
        ModuleManager.getInstance().loadDefaultModules();
        YSDKApi.login(ePlatform.Guest);
        String openId = "";
        // The guest login ends asynchronously, so its open id is polled for up to about 5 s.
        for (int i = 0; i < 100 && openId.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            openId = LoginManager.getInstance().getLoginRet().open_id;
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);

        AvatarCache.getInstance().setAvatar(openId, "first", avatarFile());
        AvatarCache.getInstance().loadAvatar(view);
        Bitmap first = shown(view, null);
        assertNotNull(first);
        // new String(openId) is equal to the id but a distinct object, so the cache must match
        // users by value, not by reference.
        AvatarCache.getInstance().setAvatar(new String(openId), "second", avatarFile());
        AvatarCache.getInstance().loadAvatar(view);
        assertNotSame(first, shown(view, first));
        // The name must follow the latest setAvatar call.
        assertEquals("second", AvatarCache.getInstance().getAvatarName());
    }
}
