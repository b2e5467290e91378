/*
 * Robolectric tests for the module that ModuleManager returns under "pay", driving recharge, both
 * goods purchases, the H5 dialog, the cloud pay gate, the store-pipe sandbox and the product-id
 * signature. setUp resets the managers and registers a "user" module whose login record is the
 * static field login, so a test changes what pay sees just by reassigning that field. Results
 * arrive through callbacks into the results list and are taken in arrival order by nextResult.
 * reported searches the report events held by the shared BackendServer, and shownMessage reads the
 * text of the latest showing dialog.
 */
package ysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.cloud.login.LoginListener;
import app.login.user.CloudBridge;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import app.msgbox.MsgBoxManager;
import app.prileria.login.PrileRiaManager;
import app.user.LoginManager;
import auth.freelogin.FreeLoginManager;

import com.game.R;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigWriter;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import sdk.runtime.core.base.module.user.UserService;
import ysdk.shell.core.lib.module.pay.PayApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayModuleTest {
    /**
     * Static because the static nested LoggedInUser reads it; each setUp resets it, and tests
     * reassign it mid-test to change the record that later pay calls see.
     */
    private static UserLoginRet login;

    private BackendServer server;
    private PayApi pay;
    /**
     * Filled by the results::add callbacks; nextResult waits on it and removes from the front.
     */
    private final List<PayRet> results = new ArrayList<>();

    /** Module "user" as LoginManager reads it: only the current login record. */
    public static class LoggedInUser extends ModuleBase implements UserService {
        /**
         * Read at call time, so reassigning login after registration takes effect on the next pay
         * call. The other methods are deliberately inert.
         */
        public UserLoginRet getLoginInfo() { return login; }
        public void onActivityAttach(Activity activity) { }
        public void autoLogin() { }
        public void onActivityResume(Activity activity) { }
        public void handleLaunchIntent(Intent intent) { }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        public void logout() { }
        public void tryAutoLogin() { }
        public ePlatform getLoginPlatform() { return ePlatform.QQ; }
        public String getRegChannelName() { return ""; }
        public ePlatform getHandlePlatform() { return ePlatform.QQ; }
        public void queryUserInfo(ePlatform platform, UserRelationListener listener) { }
        public void setUserListener(UserListener listener) { }
        public boolean relogin(boolean autoLoginFlag) { return false; }
        public void notifyLoginAsync(UserLoginRet ret) { }
        public void login(ePlatform platform) { }
    }

    /**
     * Builds a QQ record (platform 1) with two tokens: type 1 holds accessToken and type 2
     * payToken. Its pf "yybcloudgame_qq" is the one value the cloud gate lets through.
     */
    private static UserLoginRet qqLogin(String accessToken, String payToken) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = 1;
        ret.open_id = "openid1";
        ret.pf = "yybcloudgame_qq";
        ret.pf_key = "pfkey1";
        int[] types = {1, 2};
        String[] values = {accessToken, payToken};
        for (int i = 0; i < 2; i++) {
            UserToken token = new UserToken();
            token.type = types[i];
            token.value = values[i];
            ret.token.add(token);
        }
        return ret;
    }

    @Before
    public void setUp() {
        // Must come before server.configure(), which saves YSDK_URL through ConfigWriter and needs
        // the app's context.
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // start() hands back one server for the whole JVM, so reports from earlier tests stay in
        // it.
        server = BackendServer.start();
        server.configure();
        YsdkCore.getInstance().onFirstActivityCreated(Robolectric.buildActivity(Activity.class).setup().get());
        // These singletons and static listeners are cleared so no state from an earlier test
        // reaches this one.
        ModuleManager.instance = null;
        MsgBoxManager.instance = null;
        PrileRiaManager.instance = null;
        FreeLoginManager.getInstance().cgUserInterface = null;
        LoginManager.listeners.clear();
        // With no Midas answer set, the pay entries in these tests end with flag 4001.
        APMidasPayAPI.setAnswer(null);
        login = qqLogin("access1", "paytoken1");
        ModuleManager.getInstance().started = true;
        // Registered before pay is fetched, so pay reads logins through this module.
        ModuleManager.getInstance().registerModule("user", new LoggedInUser());
        pay = (PayApi) ModuleManager.getInstance().getModule("pay");
    }

    /**
     * Blocks until some callback has added a result, then takes the oldest.
     */
    private PayRet nextResult() throws InterruptedException {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * The event must match exactly, but text may appear anywhere in the report's printed map, key
     * or value, e.g. "APMidasPayAPI_".
     */
    private boolean reported(String event, String text) {
        for (Map<String, String> report : server.reports()) {
            if (event.equals(report.get("event")) && String.valueOf(report).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives "" when there is no dialog, it is hidden, or it has no message text view, so waitFor
     * conditions never meet null.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.com_tencent_ysdk_msgbox_text);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * price 10 and num 2 give payitem "g1*10*2"; name and desc give goodsmeta "Gem*Shiny".
     */
    private static PayItem gem() {
        PayItem item = new PayItem();
        item.id = "g1";
        item.price = 10;
        item.num = 2;
        item.name = "Gem";
        item.desc = "Shiny";
        return item;
    }

    @Test
    public void midasIsSetUpAfterALogin() throws Exception {
        // Notifies every registered login listener directly, as a finished login would.
        for (LoginListener listener : LoginManager.getListeners()) {
            listener.OnLoginNotify(login);
        }
        // Init ends with the pay doctor, which finds the Midas class that YSDK_PAY_LIST names.
        waitFor(() -> reported("YSDK_Pay_Init", "APMidasPayAPI_"));
    }

    @Test
    public void rechargeEndsUnpaidAndTheAfterPayMessageFollows() throws Exception {
        // Creates the message box module so the after-pay message can be fetched and shown. The
        // server answers any scene other than login and afterpay with "Pay failed (" plus the
        // pay_errorcode sent, so "Pay failed (2)" means code 2 was sent.
        ModuleManager.getInstance().getModule("msgBox");
        pay.recharge("1", "60", false, null, "ext1", results::add);
        PayRet ret = nextResult();
        assertEquals(1, ret.ret);
        assertEquals(4001, ret.flag);
        assertEquals("ext1", ret.ysdkExtInfo);
        waitFor(() -> shownMessage().equals("Pay failed (2)"));
    }

    @Test
    public void goodsWithAServerOrderAndWithAnSdkOrderReachMidas() throws Exception {
        pay.buyGoodsWithServerOrder("1", "/v1/goods_token", false, null, "server", results::add);
        PayRet ret = nextResult();
        assertEquals(4001, ret.flag);
        assertEquals("server", ret.ysdkExtInfo);
        pay.buyGoodsWithSdkOrder("1", gem(), "srv", null, true, "meta", "sdk", results::add);
        ret = nextResult();
        assertEquals(4001, ret.flag);
        assertEquals("sdk", ret.ysdkExtInfo);
    }

    @Test
    public void midasResultsMapToPayRetFlags() throws Exception {
        // Each row is Midas resultCode, expected ret, expected flag: 0 gives 0/0, 3 gives 1/4002,
        // and 5 gives 1/5.
        int[][] codeRetFlag = {{0, 0, 0}, {3, 1, 4002}, {5, 1, 5}};
        for (int[] expected : codeRetFlag) {
            APMidasResponse answer = new APMidasResponse();
            answer.resultCode = expected[0];
            answer.payState = 0;
            answer.realSaveNum = 60;
            APMidasPayAPI.setAnswer(answer);
            pay.recharge("1", "60", false, null, "", results::add);
            PayRet ret = nextResult();
            assertEquals(expected[1], ret.ret);
            assertEquals(expected[2], ret.flag);
            // realSaveNum is carried from the Midas answer into the result.
            assertEquals(60, ret.realSaveNum);
        }
        // Midas asks for a login when the record has no pay token.
        login = qqLogin("access1", "");
        pay.recharge("1", "60", false, null, "", results::add);
        PayRet ret = nextResult();
        assertEquals(3100, ret.flag);
        assertEquals(-1, ret.payState);
        // A WeChat record has no pay token: it pays with its access token.
        login.platform = 2;
        login.token.get(0).type = 3;
        APMidasPayAPI.setAnswer(null);
        pay.recharge("1", "60", false, null, "", results::add);
        assertEquals(4001, nextResult().flag);
    }

    @Test
    public void payDisabledStopsEveryEntryAndShowsTheMessage() throws Exception {
        MsgItem item = new MsgItem();
        item.setMessageId("off");
        item.setText("Pay is closed");
        // Disabling with a message item must block recharge, both goods purchases and
        // postBuyGoods.
        pay.setPayEnabled(false, item);
        pay.recharge("1", "60", false, null, "", results::add);
        pay.buyGoodsWithServerOrder("1", "/v1/goods_token", false, null, "", results::add);
        pay.buyGoodsWithSdkOrder("1", gem(), "srv", null, true, "meta", "", results::add);
        pay.postBuyGoods(new com.tencent.ysdk.module.pay.PayBuyGoodsPara(), results::add);
        waitFor(() -> shownMessage().equals("Pay is closed"));
        // Checked after the message shows: no blocked entry calls back.
        assertTrue(results.isEmpty());
        waitFor(() -> reported("YSDK_Pay_Disable", "Pay is disable by Server"));
    }

    @Test
    public void cloudPayGateRefusesWithItsCode() throws Exception {
        PayModule module = (PayModule) pay;
        // A null record gets 103119, the same flag a recharge without a login receives.
        assertEquals(103119, module.checkCloudPayEnv(null).code);
        // An access token of "cloudgame_pre" makes a server-order buy fail with 103102, and the
        // shown message ends with that code.
        login = qqLogin("cloudgame_pre", "paytoken1");
        pay.buyGoodsWithServerOrder("1", "/v1/goods_token", false, null, "", results::add);
        assertEquals(103102, nextResult().flag);
        waitFor(() -> shownMessage().endsWith("(103102)"));

        // Puts the player in a cloud environment: isCloudEnv returns TRUE, any String method
        // returns "", and any other method returns null.
        FreeLoginManager.getInstance().cgUserInterface = (CloudBridge) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {CloudBridge.class}, (proxy, method, args) ->
                        method.getName().equals("isCloudEnv") ? Boolean.TRUE : method.getReturnType() == String.class ? "" : null);
        // Columns are pf, pf_key, pay token and expected code. An empty pf gives 103107, another
        // pf 103120, an empty pf_key 103108 and an empty pay token 103109. Only the full
        // yybcloudgame_qq row passes with 0.
        Object[][] pfKeyPayTokenCode = {{"", "k", "p", 103107}, {"other_qq", "k", "p", 103120},
                {"yybcloudgame_qq", "", "p", 103108}, {"yybcloudgame_qq", "k", "", 103109}, {"yybcloudgame_qq", "k", "p", 0}};
        for (Object[] row : pfKeyPayTokenCode) {
            UserLoginRet ret = qqLogin("access1", (String) row[2]);
            ret.pf = (String) row[0];
            ret.pf_key = (String) row[1];
            assertEquals(row[3], module.checkCloudPayEnv(ret).code);
        }
    }

    @Test
    public void payIsRefusedWithoutALogin() throws Exception {
        login = null;
        pay.recharge("1", "60", false, null, "", results::add);
        PayRet ret = nextResult();
        assertEquals(1, ret.ret);
        assertEquals(103119, ret.flag);
    }

    @Test
    public void h5DialogLoadsThePayPageAndClosesOnItsSuccessUrl() throws Exception {
        // With this launch info, a server-order buy opens the H5 pay dialog, a PayRequestFactory,
        // and sends no result until the page finishes.
        PrileRiaManager.getInstance().loginInfo = new PrileRiaManager.LaunchInfo(true, false, "");
        pay.buyGoodsWithServerOrder("1", "/v1/goods_token", false, null, "", results::add);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof sdk.pay.PayRequestFactory);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        FrameLayout container = dialog.findViewById(R.id.com_tencent_h5_pay_webview_container);
        // The WebView is the first child of a FrameLayout that is itself the container's first
        // child.
        WebView page = (WebView) ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page host follows the core's sandbox flag.
        assertTrue(url, url.startsWith(YsdkCore.getInstance().isSandbox()
                ? "https://sandbox.pay.qq.com/h5/index.shtml?" : "https://pay.qq.com/h5/index.shtml?"));
        // Query values are URL-encoded, so "/v1/goods_token" appears as %2Fv1%2Fgoods_token; the
        // openid comes from the login record.
        assertTrue(url, url.contains("c=goods") && url.contains("params=%2Fv1%2Fgoods_token") && url.contains("openid=openid1"));

        // The client claims the success URL, closes the dialog and reports ret 0 and flag 0.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.qq.com/YSDK_H5_PAY_SUCCESS_CALLBACK"));
        assertFalse(dialog.isShowing());
        PayRet ret = nextResult();
        assertEquals(0, ret.ret);
        assertEquals(0, ret.flag);
    }

    @Test
    public void sandboxPayGoesThroughTheStorePipeWithTheQueriedToken() throws Exception {
        // Saved before the PayModule below is built, so its onCreate runs with YSDK_YYB_SANDBOX
        // on; the module from setUp is not used here.
        ConfigWriter.getInstance().saveConfig("{\"YSDK_YYB_SANDBOX\":\"true\"}");
        List<Bundle> asked = new ArrayList<>();
        // A main-looper Messenger standing in for the store's service: it records every request's
        // bundle and replies with token tk1, uin u1 and resultCode 0.
        Messenger store = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                asked.add(msg.getData());
                Message answer = Message.obtain();
                answer.getData().putString("token", "tk1");
                answer.getData().putString("uin", "u1");
                answer.getData().putInt("resultCode", 0);
                try {
                    msg.replyTo.send(answer);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Robolectric routes a bind for this action and package to the fake store's binder.
        Intent pipe = new Intent("com.tencent.ysdk.framework.communicate.PipeService").setPackage("com.tencent.android.qqdownloader");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(pipe,
                new ComponentName("com.tencent.android.qqdownloader", "PipeService"), store.getBinder());
        PayModule sandboxed = new PayModule();
        sandboxed.onCreate();
        // Runs the pending main-looper work, such as the service connection, before the recharge
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        sandboxed.recharge("1", "60", false, null, "", results::add);
        assertEquals(0, nextResult().flag);
        // The second message sent to the store carries tk1, the token from the store's own reply,
        // and the save value "60".
        assertEquals("tk1", asked.get(1).getString("token"));
        assertEquals("60", asked.get(1).getString("saveValue"));
    }

    @Test
    public void productIdIsTheSignedSortedQuery() throws Exception {
        Map<String, String> query = new HashMap<>();
        // Each pair splits at its first '=', so any later '=' stays in the value.
        for (String pair : pay.getProductId(true, gem(), "srv", "meta").split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("g1*10*2", query.get("payitem"));
        assertEquals("2", query.get("appmode"));
        assertEquals("Gem*Shiny", query.get("goodsmeta"));
        assertEquals("meta", query.get("app_metadata"));
        // The expected sig is HMAC-SHA1 keyed with the app key plus "&". It signs appmode 2,
        // goodsmeta, payitem, the metadata "meta" and "srv", joined in that order as
        // "2Gem*Shinyg1*10*2metasrv".
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((YsdkCore.getInstance().getAppKey() + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sig = new StringBuilder();
        for (byte b : mac.doFinal("2Gem*Shinyg1*10*2metasrv".getBytes(StandardCharsets.UTF_8))) {
            // b & 0xff drops the sign so each byte gives exactly two lowercase hex digits, e.g. -1
            // gives "ff".
            sig.append(String.format("%02x", b & 0xff));
        }
        assertEquals(sig.toString(), query.get("sig"));
        // The boolean picks the mode: false gives appmode=1 where true gave 2.
        assertTrue(pay.getProductId(false, gem(), "srv", "meta").contains("appmode=1"));
    }
}
