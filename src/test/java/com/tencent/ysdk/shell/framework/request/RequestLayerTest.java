/*
 * Checks RequestManager against BackendServer in three cases: a normal icon menu round trip; an
 * HTTP error and an unparseable body, each delivered to the callback as a failed response; and an
 * ErrorReporter event that reaches the report path with its fields. setUp starts and configures
 * the server before each test. answerOnce makes the server return a chosen status and body for the
 * next request to a path.
 */
package com.tencent.ysdk.shell.framework.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.icon.menu2.GetIconMenuRequest;
import app.icon.menu2.IconMenuResponse;
import app.report.ErrorReporter;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestLayerTest {
    /**
     * The path the icon menu request must hit on the backend.
     */
    private static final String MENU_PATH = "/icon/myapp_game_assist_menu";
    private BackendServer server;

    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        server.configure();
    }

    /**
     * Sends the request with got::set as the callback. It then sleeps 10 ms and idles the main
     * looper up to 500 times (about 5 s), so that a callback posted to the main thread can run.
     */
    private IconMenuResponse askMenu() throws InterruptedException {
        AtomicReference<Object> got = new AtomicReference<Object>();
        RequestManager.getInstance().send(new GetIconMenuRequest(ePlatform.QQ, "open_1", "token_1", "tag_1", got::set));
        for (int i = 0; i < 500 && got.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no response", got.get());
        return (IconMenuResponse) got.get();
    }

    @Test
    public void iconMenuRoundTrip() throws Exception {
        IconMenuResponse response = askMenu();
        // The default answer carries ret 0, a visible icon and three menu items.
        assertEquals(0, response.ret);
        assertTrue(response.iconCanBeShowed);
        assertEquals(3, response.menuItems.size());
        assertTrue(server.paths().contains(MENU_PATH));
    }

    @Test
    public void httpErrorAndMalformedBodyReachTheCallback() throws Exception {
        server.answerOnce(MENU_PATH, 500, "{\"ret\":0}");
        IconMenuResponse error = askMenu();
        // The 500 status ends up in ret even though the body says ret 0, and the item list comes
        // back empty rather than null.
        assertEquals(500, error.ret);
        assertTrue(error.menuItems.isEmpty());

        server.answerOnce(MENU_PATH, 200, "<html>busy</html>");
        IconMenuResponse malformed = askMenu();
        // An HTML body under status 200 gives RequestManager.MALFORMED_BODY instead of an
        // exception.
        assertEquals(RequestManager.MALFORMED_BODY, malformed.ret);
        assertTrue(malformed.menuItems.isEmpty());
    }

    @Test
    public void reportReachesTheReportPath() throws Exception {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("launchType", "cold");
        ErrorReporter.reportEvent("YSDK_Test_Event", 7, "hello", 1, "open_9", extras, 1234L, true);
        // The report is sent asynchronously, so reports are polled for about 5 s, keeping the last
        // match.
        Map<String, String> found = null;
        for (int i = 0; i < 500 && found == null; i++) {
            Thread.sleep(10);
            for (Map<String, String> report : server.reports()) {
                if ("YSDK_Test_Event".equals(report.get("event"))) {
                    found = report;
                }
            }
        }
        assertNotNull("report not received", found);
        // Fields arrive as strings: code 7 as "7", and the extras map inside ext.
        assertEquals("7", found.get("code"));
        assertEquals("open_9", found.get("openid"));
        assertTrue(found.get("ext").contains("cold"));
    }
}
