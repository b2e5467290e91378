/*
 * Robolectric tests of ShareManager run against a configured backend, with a saved config that
 * sets the QQ and WeChat app ids and the share switch, and with WeChat's package registered as
 * installed. start(shareOn) drops the module manager and the QQ and WeChat login singletons, so
 * each run gets a fresh "share" module. It then registers a callback that records each result as
 * text such as "QQFriend 0" or "WXFriend error <code>". Shares that leave the app are completed by
 * answer(), which feeds QQ activity results and WeChat callback intents back into the manager and
 * records web pages opened. waitForResults repeats idle-and-answer rounds until enough results
 * arrive.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import app.modules.ModuleManager;

import com.game.R;
import com.tencent.tauth.AuthActivity;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import sdk.plugin.impl.core.base.http.UrlUtil;
import sdk.runtime.core.base.module.user.impl.qq.QqLoginManager;
import sdk.runtime.core.base.module.user.impl.wx.WxLoginManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareTest {
    /**
     * Tests compare the whole list's toString, so both the order and the exact text of each entry
     * matter.
     */
    private final List<String> results = new ArrayList<String>();
    /**
     * Data strings of the ACTION_VIEW intents that answer() drains; the board share's page URL is
     * checked here.
     */
    private final List<String> opened = new ArrayList<String>();
    /**
     * The same 8x8 bitmap is shared in every test; captureOpensThePanelWithTheScreenshot checks it
     * by identity.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    private BackendServer server;
    private Activity activity;
    private ShareManager share;

    private void start(boolean shareOn) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YsdkCore.getInstance().setApplication(app);
        server = BackendServer.start();
        server.configure();
        // The switch is stored as the string "true" or "false"; switchOffLeavesTheShareCallsQuiet
        // uses false.
        ConfigWriter.getInstance().saveConfig(new JSONObject().put("QQ_APP_ID", "1101").put("WX_APP_ID", "wx1101")
                .put("YSDK_SHARE_SWITCH", String.valueOf(shareOn)).toString());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering this package makes WeChat count as installed;
        // wxShareWithoutWeChatAnswersASendFailure deletes it again.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkCore.getInstance().onFirstActivityCreated(activity);
        ModuleManager.instance = null;
        QqLoginManager.instance = null;
        WxLoginManager.instance = null;
        // The fresh manager is marked started before the share module is fetched from it.
        ModuleManager.getInstance().started = true;
        share = (ShareManager) ModuleManager.getInstance().getModule("share");
        // Each result is appended as its share type and code, with "error" or "cancel" between
        // them for those paths.
        share.regShareCallBack(new ShareCallBack() {
            @Override public void onSuccess(ShareRet ret) { results.add(ret.shareType + " " + ret.retCode); }
            @Override public void onError(ShareRet ret) { results.add(ret.shareType + " error " + ret.retCode); }
            @Override public void onCancel(ShareRet ret) { results.add(ret.shareType + " cancel " + ret.retCode); }
        });
    }

    @Before
    public void setUp() throws Exception {
        start(true);
    }

    /** Hands the QQ and WeChat stand-ins' answers back the way MainActivity does. */
    private void answer() {
        ShadowActivity.IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
        // Only QQ starts that carry AuthActivity's action extra are replayed, and the replay
        // result goes to share.onActivityResult with the original request code.
        if (qq != null && qq.intent.hasExtra(AuthActivity.EXTRA_ACTION)) {
            ShadowActivity auth = shadowOf(Robolectric.buildActivity(AuthActivity.class, qq.intent).setup().get());
            share.onActivityResult(qq.requestCode, auth.getResultCode(), auth.getResultIntent());
        }
        Intent next;
        // Drains every activity started on the application; WeChat callbacks are recognised by the
        // "wx_transaction" extra, and ACTION_VIEW intents are recorded.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.hasExtra("wx_transaction")) {
                share.checkWXCallBack(next);
            } else if (Intent.ACTION_VIEW.equals(next.getAction())) {
                opened.add(next.getDataString());
            }
        }
    }

    private void waitForResults(int count) throws InterruptedException {
        BooleanSupplier done = () -> results.size() >= count;
        // At most 500 rounds of 10 ms (about 5 s), and each round idles the looper and then
        // answers any pending starts before the count is checked again.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            answer();
        }
        assertTrue("results " + results, done.getAsBoolean());
    }

    @Test
    public void captureOpensThePanelWithTheScreenshot() throws Exception {
        // The capturer is replaced so that the panel receives this exact bitmap, which the
        // identity check below depends on.
        share.setScreenCapturer(() -> bitmap);
        share.captureScreen();
        // Polls up to about 5 s for the panel dialog to be posted and shown.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(share.sharePanel.bitmap == bitmap);
    }

    @Test
    public void imageSharedToEachTargetOfThePanel() throws Exception {
        // The button order fixes the order of the expected results below.
        int[] buttons = {R.id.com_tencent_ysdk_share_qq_friend, R.id.com_tencent_ysdk_share_qzone,
                R.id.com_tencent_ysdk_share_wx_friend, R.id.com_tencent_ysdk_share_wx_timeline,
                R.id.com_tencent_ysdk_share_bbs};
        for (int i = 0; i < buttons.length; i++) {
            // Each round opens a new panel; results accumulate, so round i waits for i + 1
            // entries.
            share.share(bitmap, "title", "summary", "ext1");
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            waitForResults(i + 1);
        }
        assertEquals("[QQFriend 0, QZone 0, WXFriend 0, WXTimeLine 0, BBS 0]", results.toString());
        // Image shares go through the backend's image upload path.
        assertTrue(server.paths().contains("/share/upload_image"));
        // The board's page gets the uploaded picture.
        assertTrue(opened.toString(), opened.get(0).contains("&screenshot_url=" + UrlUtil.encode(server.baseUrl() + "/files/share_")));
    }

    @Test
    public void wxShareWithoutWeChatAnswersASendFailure() throws Exception {
        // With WeChat no longer installed, the share must fail with ERR_WX_ERR_SENT_FAILED rather
        // than start anything.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.tencent.mm");
        share.shareToWXFriend(bitmap, "title", "summary", "ext1");
        waitForResults(1);
        assertEquals("[WXFriend error " + ShareRet.ERR_WX_ERR_SENT_FAILED + "]", results.toString());
    }

    @Test
    public void linkSharedToEachTarget() throws Exception {
        // The thumbnail is written to a cache file so that the shares receive a file: URI.
        File thumb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String image = thumb.toURI().toString();
        // Each share is waited on before the next one starts, so the four results arrive in a
        // fixed order.
        share.shareURLToQQFriend(image, "http://127.0.0.1/link", "t", "d", "ext");
        waitForResults(1);
        share.shareURLToQZone(image, "http://127.0.0.1/link", "t", "d", "ext");
        waitForResults(2);
        share.shareURLToWXFriend(image, "http://127.0.0.1/link", "t", "d", "ext");
        waitForResults(3);
        share.shareURLToWXTimeline(image, "http://127.0.0.1/link", "t", "d", "ext");
        waitForResults(4);
        assertEquals("[QQFriendURL 0, QZoneURL 0, WXFriendURL 0, WXTimeLineURL 0]", results.toString());
    }

    @Test
    public void qqAndWxResultsMapToShareRetCodes() throws Exception {
        share.shareURLToQQFriend("http://127.0.0.1/none.png", "http://127.0.0.1/link", "t", "d", "ext");
        // The started QQ activity is discarded, so only the two hand-made results below reach the
        // manager.
        shadowOf(activity).getNextStartedActivityForResult();
        // A cancel maps to ERR_QQ_ERR_USER_CANCEL, and an OK result whose response has ret -6 maps
        // to ERR_QQ_ERR_COMM.
        share.onActivityResult(10103, Activity.RESULT_CANCELED, null);
        share.onActivityResult(10103, Activity.RESULT_OK,
                new Intent().putExtra(AuthActivity.EXTRA_RESPONSE, "{\"ret\":-6,\"msg\":\"bad\"}"));

        // A login transaction is not a share callback, so it returns false and adds no result.
        assertFalse(share.checkWXCallBack(new Intent().putExtra("wx_transaction", "YSDKAuthLogin")));
        // In order, these codes map to SUCCESS, ERR_COMM (as error), USER_CANCEL (as cancel),
        // SENT_FAILED, AUTH_DENIED, UNSUPPORT, and UNKNOWN for 7.
        for (int code : new int[] {0, -1, -2, -3, -4, -5, 7}) {
            assertTrue(share.checkWXCallBack(new Intent().putExtra("wx_transaction", "WXShare1")
                    .putExtra("wx_share_err_code", code)));
        }
        // All nine results carry the type of the single share started in this test.
        String type = "QQFriendURL ";
        assertEquals("[" + type + "cancel " + ShareRet.ERR_QQ_ERR_USER_CANCEL + ", " + type + "error " + ShareRet.ERR_QQ_ERR_COMM
                + ", " + type + ShareRet.SUCCESS + ", " + type + "error " + ShareRet.ERR_WX_ERR_ERR_COMM
                + ", " + type + "cancel " + ShareRet.ERR_WX_ERR_USER_CANCEL + ", " + type + "error " + ShareRet.ERR_WX_ERR_SENT_FAILED
                + ", " + type + "error " + ShareRet.ERR_WX_ERR_AUTH_DENIED + ", " + type + "error " + ShareRet.ERR_WX_ERR_UNSUPPORT
                + ", " + type + "error " + ShareRet.ERR_WX_ERR_UNKNOWN + "]", results.toString());
    }

    @Test
    public void switchOffLeavesTheShareCallsQuiet() throws Exception {
        results.clear();
        // setUp already ran with the switch on, so this rebuilds the manager with it off after
        // clearing any results.
        start(false);
        share.setScreenCapturer(() -> bitmap);
        share.captureScreen();
        share.shareToQQFriend(bitmap, "t", "s", "e");
        share.shareURLToWXFriend("http://127.0.0.1/none.png", "http://127.0.0.1/link", "t", "d", "ext");
        // This gives queued work 200 ms and one idle to act, after which no dialog, result or QQ
        // share object may exist.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(results.isEmpty());
        assertNull(share.qqShare);
    }
}
