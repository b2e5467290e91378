/*
 * Runs the whole app start under Robolectric and prints what happened instead of asserting. It
 * starts BackendServer and points the SDK at it, then resumes MainActivity. Unless
 * FreeLoginManager reports a cloud environment, it logs in through the sign-in activity and opens
 * the floating menu. It then makes two purchases through the pay module, drives AndroidBridge's
 * ads and privacy page, and tears the activity down. The run helper advances the main looper in
 * 100 ms steps with short real sleeps, so that background threads and HTTP calls can answer. The
 * summary prints Unity messages, ads, toasts, alert dialog titles, and the backend's requests and
 * report events.
 */
package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import app.icon.menu.MenuItemView;
import app.modules.ModuleManager;
import auth.freelogin.FreeLoginManager;
import backend.BackendServer;

import com.bytedance.msdk.api.AdNetwork;
import com.tencent.tauth.AuthActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import sdk.internal.shell.impl.feature.icon.window.FloatIconManager;
import ysdk.shell.core.lib.module.pay.PayApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): App, then MainActivity through its lifecycle with the backend stand-in
 * running, and what Unity asks through AndroidBridge; prints what the app did. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        // The SDK core gets the application first, then the native library path is set and the
        // backend configured, all before MainActivity is built.
        YsdkCore.getInstance().setApplication(App.getInstance());
        // Where an installed app's native libraries are; the host leaves it unset.
        App.getInstance().getApplicationInfo().nativeLibraryDir = App.getInstance().getFilesDir() + "/lib";
        backend.configure();
        // Robolectric creates App before the test body runs, so the preInit values are already in
        // place to print.
        print("App.onCreate: UMConfigure.preInit appKey=" + UMConfigure.preInitAppKey + " channel=" + UMConfigure.preInitChannel);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 2000 ms of looper time (20 steps of 100 ms) lets work begun on create and resume finish
        // before its flags are printed.
        run(2000);
        print("MainActivity created and resumed; UMConfigure.init " + UMConfigure.initialized + ", YSDK initialized "
                + YsdkCore.getInstance().isInitialized());

        // In a cloud host the start's own cloud login stands; elsewhere the player logs in with QQ:
        // Android runs QQ's sign-in screen and hands its result back to MainActivity.
        if (!FreeLoginManager.getInstance().isCloudEnv()) {
            YSDKApi.login(ePlatform.QQ);
            run(100);
            // The login started an activity for result. Its Intent is replayed into a real
            // AuthActivity, and that activity's result code and Intent are handed back to
            // MainActivity.
            ShadowActivity.IntentForResult signIn = shadowOf(controller.get()).getNextStartedActivityForResult();
            Activity auth = Robolectric.buildActivity(AuthActivity.class, signIn.intent).setup().get();
            shadowOf(controller.get()).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
            run(3000);
            // The player taps the floating icon: the menu opens with its tabs and the player's avatar.
            FloatIconManager icon = FloatIconManager.getInstance();
            // Calls the icon's click callback directly rather than dispatching a touch event.
            icon.touchCallback.onClick(icon.iconView.getView());
            run(2000);
            // Counts the tabs whose icon ended up holding a bitmap, out of all tabs in the
            // container.
            int tabPictures = 0;
            for (int i = 0; i < icon.floatMenu.tabContainer.getChildCount(); i++) {
                tabPictures += shows(((MenuItemView) icon.floatMenu.tabContainer.getChildAt(i)).icon) ? 1 : 0;
            }
            print("Pictures shown: floating icon " + shows((ImageView) icon.iconView.getIconView()) + ", menu tabs "
                    + tabPictures + " of " + icon.floatMenu.tabContainer.getChildCount() + ", avatar of "
                    + icon.floatMenu.nickNameView.getText() + " " + shows(icon.floatMenu.messageIcon));
        }
        run(3000);

        PayApi pay = (PayApi) ModuleManager.getInstance().getModule("pay");
        // Each purchase prints its result code and flag from its callback. The 1000 ms run after
        // each one gives the backend time to answer before the next step.
        pay.recharge("1", "60", false, null, "start", ret -> print("Recharge: ret " + ret.ret + ", flag " + ret.flag));
        run(1000);
        pay.buyGoodsWithServerOrder("1", "/v1/goods/token", false, null, "start",
                ret -> print("Goods purchase: ret " + ret.ret + ", flag " + ret.flag));
        run(1000);

        AndroidBridge bridge = AndroidBridge.getInstance();
        bridge.init();
        bridge.showBanner();
        bridge.showInterstitial();
        bridge.showRewardedVideo();
        run(100);
        // The video dialog is captured before its play time passes, then dismissed after
        // VIDEO_MILLIS so that it counts as watched to the end.
        Dialog video = ShadowDialog.getLatestDialog();
        run(AdNetwork.VIDEO_MILLIS);
        video.dismiss();
        bridge.showPrivacy();
        run(100);

        // The activity is torn down before the summary, so that messages and requests sent during
        // pause, stop or destroy are included.
        controller.pause().stop().destroy();
        run(100);

        print("Unity messages: " + UnityPlayer.messages);
        print("Ads shown: " + AdNetwork.shown);
        print("Toasts shown: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only AlertDialogs have a title to print; the plain video dialog is skipped.
            if (dialog instanceof AlertDialog) {
                print("Dialog: " + shadowOf((AlertDialog) dialog).getTitle());
            }
        }
        print("Backend requests: " + backend.paths());
        List<String> events = new ArrayList<>();
        // Each backend report is a map of fields, and only its event field is kept.
        for (Map<String, String> report : backend.reports()) {
            events.add(report.get("event"));
        }
        print("Backend report events: " + events);
    }

    /** Runs the main looper for the given time, giving the SDK's worker threads and HTTP calls time to answer. */
    private static void run(long millis) throws InterruptedException {
        // Time advances in whole 100 ms steps, rounded up. For example, 250 ms runs steps at 0,
        // 100 and 200, which is 300 ms of looper time, while zero or a negative value runs no
        // step. The 10 ms real sleep in each step lets background threads actually run.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static boolean shows(ImageView view) {
        // A picture counts as shown only once the view holds a BitmapDrawable; no drawable, or any
        // other kind, counts as not shown.
        return view.getDrawable() instanceof BitmapDrawable;
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
