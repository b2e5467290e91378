/*
 * Covers MsgBoxManager end to end. Messages can be handed in directly as MsgItem objects or JSON
 * strings, or fetched from the local BackendServer after a guest login or a pay broadcast. The
 * tests check the dialog that shows them, the reports its pages and clicks send, refresh and the
 * on/off switch. setUp rebuilds the YsdkCore, ModuleManager and MsgBoxManager singletons so no
 * queue or module survives between tests. shownText idles the main looper and reads the latest
 * dialog's text view, which is how each test sees what is on screen.
 */
package app.msgbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;
import static testsupport.MainLooper.waitForAsClockRuns;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.broadcast.BroadcastHelper;
import app.modules.ModuleManager;
import app.msgbox.impl.MsgBoxModule;
import app.user.LoginManager;

import com.game.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigWriter;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import ysdk.pay.PayModule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgBoxTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // A fresh core: the host stops the worker looper of the test before.
        YsdkCore.instance = null;
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        server.configure();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkCore.getInstance().onFirstActivityCreated(activity);
        ModuleManager.instance = null;
        MsgBoxManager.instance = null;
        // Marks the fresh manager as started without calling startAll.
        ModuleManager.getInstance().started = true;
    }

    /** The text of the message dialog on screen, null when none is. */
    private static String shownText() {
        // Idling first lets any pending show or dismiss run before the dialog is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest dialog, so isShowing is what tells an open
        // one apart from a closed one.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.com_tencent_ysdk_msgbox_text)).getText().toString();
    }

    private static MsgItem item(String id, String text) {
        MsgItem item = new MsgItem();
        item.setMessageId(id);
        item.setText(text);
        return item;
    }

    private static String json(String id, String text) throws Exception {
        // Each JSON message carries a push_button_url, which gives the dialog's button a jump
        // target for the click test.
        return new JSONObject().put("message_id", id).put("text", text).put("title", "t " + id)
                .put("push_button_url", "http://127.0.0.1/msg/" + id).put("bussiness_id", "biz").toString();
    }

    @Test
    public void messageHandedInAsObjectOrJsonIsShownAndBadJsonDropped() throws Exception {
        MsgBoxManager.getInstance().showMsgBoxObj(item("o1", "from object"));
        assertEquals("from object", shownText());
        // The first dialog is dismissed so that the bad-JSON check below finds nothing showing.
        ShadowDialog.getLatestDialog().dismiss();

        // Unparseable JSON is dropped, and no dialog appears.
        MsgBoxManager.getInstance().showMsgBoxObj("{not json");
        assertNull(shownText());

        MsgBoxManager.getInstance().showMsgBoxObj(json("j1", "from json"));
        assertEquals("from json", shownText());
    }

    @Test
    public void clicksAndPagesAreReportedWithTheMsgBoxVersion() throws Exception {
        MsgBoxManager.getInstance().showMsgBoxObj(json("c1", "click me"));
        assertEquals("click me", shownText());
        // Clicking the button closes the dialog and should produce page-in, click-to-jump and
        // page-out reports.
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_msgbox_button).performClick();
        assertNull(shownText());
        // Each event is awaited separately. A match needs both the message id c1 and the current
        // msg box version inside the report's ext field.
        for (String event : new String[] {"YSDK_MsgBar_PageIn", "YSDK_MsgBar_ClickToJump", "YSDK_MsgBar_PageOut"}) {
            waitFor(() -> {
                for (Map<String, String> report : server.reports()) {
                    if (event.equals(report.get("event")) && report.get("ext").contains("c1")
                            && report.get("ext").contains(MsgBoxManager.getInstance().getMsgBoxVersion())) {
                        return true;
                    }
                }
                return false;
            });
        }
    }

    @Test
    public void refreshDropsTheShownAndTheWaitingMessages() throws Exception {
        MsgBoxManager.getInstance().showMsgBoxObj(item("r1", "first"));
        MsgBoxManager.getInstance().showMsgBoxObj(item("r2", "second"));
        // Only the first of the two messages is on screen. After refresh, neither the shown
        // message nor the waiting one is displayed.
        assertEquals("first", shownText());
        MsgBoxManager.getInstance().refresh();
        assertNull(shownText());
    }

    @Test
    public void switchOffLeavesEveryEntryQuiet() throws Exception {
        // With YSDK_MSG_BOX_SWITCH set to false, the object entry, the JSON entry and refresh all
        // show nothing, and the module's scheduler stays null.
        ConfigWriter.getInstance().saveConfig("{\"YSDK_MSG_BOX_SWITCH\":\"false\"}");
        MsgBoxManager.getInstance().showMsgBoxObj(item("s1", "hidden"));
        MsgBoxManager.getInstance().showMsgBoxObj(json("s2", "hidden"));
        MsgBoxManager.getInstance().refresh();
        assertNull(shownText());
        assertFalse(((MsgBoxModule) ModuleManager.getInstance().getModule("msgBox")).scheduler != null);
    }

    /** Logs in as a guest through the SDK. */
    private void loginAsGuest() throws Exception {
        // An OFFER_ID lets the pay module pass canLoad, which the pay-switch test relies on.
        ConfigWriter.getInstance().saveConfig(new JSONObject().put("OFFER_ID", "1101").toString());
        // Clears login listeners registered by earlier tests so that only this run's modules hear
        // the login.
        LoginManager.listeners.clear();
        ModuleManager.getInstance().loadDefaultModules();
        YSDKApi.login(ePlatform.Guest);
        // Waits for a successful guest login, meaning a login result with ret 0.
        waitFor(() -> LoginManager.getInstance().getLoginRet().ret == 0);
    }

    private static void waitForText(String text) throws InterruptedException {
        // The clock moves on too: the message box asks 3 s after a login.
        waitForAsClockRuns(() -> text.equals(shownText()));
        assertEquals(text, shownText());
    }

    @Test
    public void messagesFetchedAfterALoginAreShown() throws Exception {
        loginAsGuest();
        // The backend's greeting embeds the guest's open_id, and the server must have seen a
        // request to /msgbox/get_msg.
        waitForText("Welcome back, " + LoginManager.getInstance().getLoginRet().open_id);
        assertTrue(server.paths().contains("/msgbox/get_msg"));
    }

    @Test
    public void afterPayMessageFetchedOnThePayBroadcast() throws Exception {
        loginAsGuest();
        waitForText("Welcome back, " + LoginManager.getInstance().getLoginRet().open_id);
        // The welcome dialog is closed first so that the next text shown comes from the pay
        // broadcast.
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_msgbox_close).performClick();
        // A local broadcast with pay scene afterPayFailed and error code 5 leads to a new message,
        // whose expected text embeds that same code.
        BroadcastHelper.getInstance(RuntimeEnvironment.getApplication()).send(
                new Intent("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY")
                        .putExtra("pay_scene", "afterPayFailed").putExtra("pay_errorcode", "5"));
        waitForText("Pay failed (5)");
    }

    @Test
    public void serverPaySwitchTurnsPayOffWithItsMessage() throws Exception {
        // The first get_msg answer has valid set to false and an info text. The pay module should
        // then turn payEnabled off, and the info message should be shown.
        server.answerOnce("/msgbox/get_msg", 200,
                "{\"ret\":0,\"valid\":false,\"info\":{\"message_id\":\"off\",\"text\":\"pay closed\"},\"messages\":[]}");
        loginAsGuest();
        PayModule pay = (PayModule) ModuleManager.getInstance().getModule("pay");
        // waitForAsClockRuns moves the clock on while it waits, which covers the fetch that runs
        // some time after the login.
        waitForAsClockRuns(() -> !pay.payEnabled);
        assertFalse(pay.checkPayEnabled());
        waitForText("pay closed");
    }
}
