/*
 * Checks how YSDKCallback turns login results into UI and how it stamps crash messages. Login
 * flags 3000 and 3101 must each put a specific message in an alert dialog, and a successful result
 * with flag 0 must show a toast. The test idles the main looper after each notification before
 * reading the UI. The crash test moves the default time zone so that the local hour is 15, then
 * looks for " 15:" in the message.
 */
package com.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.App;
import com.game.MainActivity;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YSDKCallbackTest {
    @Test
    public void loginFlagsReachDialogAndToast() {
        // Where an installed app's native libraries are; the host leaves it unset.
        App.getInstance().getApplicationInfo().nativeLibraryDir = App.getInstance().getFilesDir() + "/lib";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        YSDKCallback callback = new YSDKCallback();
        assertEquals("登入失败，请检查网络重新登录", dialogMessageAfter(callback, 3000));
        assertEquals("您的账号没有进行实名认证，请完成实名认证后重试", dialogMessageAfter(callback, 3101));
        // Result 0 with flag 0 on platform 1 (QQ by ePlatform.getEnum) is the success case that
        // ends in a toast rather than a dialog.
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = 1;
        callback.OnLoginNotify(ret);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录成功，您的账号已经实名认证过", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void crashMessageStampsTheHourOnA24HourClock() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 15 o'clock, which a 12-hour clock would stamp 03.
        int offset = 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        try {
            assertTrue(new YSDKCallback().OnCrashExtMessageNotify().contains(" 15:"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Only flag is set, so ret and platform keep whatever UserLoginRet starts with. The message is
     * read from the newest alert dialog after the looper has been idled.
     */
    private static String dialogMessageAfter(YSDKCallback callback, int flag) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        callback.OnLoginNotify(ret);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
