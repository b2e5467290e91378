/*
 * Tests the in-app web browser under Robolectric. Each test opens a page through WebBrowser.open
 * with a callback that writes the close type into a shared one-element array. It then takes the
 * WebBrowserView out of the browser's content view and the real WebView out of that, and drives
 * the WebView's client, chrome client and download listener through Robolectric shadows. setUp
 * must run before any of this: it gives the core the test application, starts and configures the
 * backend server, saves a config, creates an activity and hands it to the core, and clears module
 * and login state. Backend reports arrive asynchronously, so tests poll them with waitFor.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import app.modules.ModuleManager;
import app.user.LoginManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigWriter;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebBrowserTest {
    private BackendServer server;
    private Activity activity;
    /**
     * The close callback is an anonymous class, so it writes into an array element; -1 means no
     * close has been reported yet.
     */
    private final int[] closed = {-1};

    @Before
    public void setUp() throws Exception {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        server.configure();
        ConfigWriter.getInstance().saveConfig(new JSONObject().put("WX_APP_ID", "wx1101").toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkCore.getInstance().onFirstActivityCreated(activity);
        // The module manager and login listeners are static, so they are cleared here to keep an
        // earlier test in the same JVM from carrying its modules or listeners over.
        ModuleManager.instance = null;
        LoginManager.listeners.clear();
    }

    /**
     * True once any report the backend received has an "event" value equal to event; calling
     * event.equals means a report without that key matches nothing.
     */
    private boolean reported(String event) {
        return server.reports().stream().anyMatch(r -> event.equals(r.get("event")));
    }

    /**
     * The WebBrowserView is expected as the first child of the browser's android.R.id.content
     * group; if the layout changes, the cast throws. cookies may be null, as most tests pass.
     */
    private WebBrowserView open(String url, int pageType, HashMap cookies) {
        WebBrowser browser = WebBrowser.open(activity, url, pageType, cookies, null, new WebBrowser.CloseCallback() {
            @Override
            public void onClose(int type) {
                closed[0] = type;
            }

            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageFinished() {
            }
        });
        return (WebBrowserView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * getWebView returns a container whose first child is the actual WebView; the shadows have to
     * be read from that inner view.
     */
    private static android.webkit.WebView page(WebBrowserView view) {
        return (android.webkit.WebView) view.getWebView().getChildAt(0);
    }

    @Test
    public void pageOpensTransparentAndDelayedWithTheUserAndGiftCookies() throws Exception {
        // Modules are loaded and a guest login must finish with ret 0 before the page opens, so
        // the cookies checked below can carry the logged-in open_id.
        ModuleManager.getInstance().loadDefaultModules();
        YSDKApi.login(ePlatform.Guest);
        waitFor(() -> LoginManager.getInstance().getLoginRet().ret == 0);
        String url = "https://game.qq.com/register?alpha=0";
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("gift_id", "g7");
        WebBrowserView view = open(url, 8, cookies);

        assertEquals(url, shadowOf(page(view)).getLastLoadedUrl());
        // A ColorDrawable colour of 0 has alpha 0, so the WebView's background is fully
        // transparent.
        assertEquals(0, ((ColorDrawable) view.getWebView().getBackground()).getColor());
        assertEquals(View.GONE, view.getContainer().getVisibility());
        String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
        // The cookie string is the failure message, so a failing run shows what was actually set.
        assertTrue(cookie, cookie.contains("gift_id=g7") && cookie.contains("pf=7")
                && cookie.contains("openid=" + LoginManager.getInstance().getLoginRet().open_id));
        // Set over https, they stay off plain http.
        assertFalse(String.valueOf(android.webkit.CookieManager.getInstance().getCookie("http://game.qq.com/")).contains("access_token"));
        // Robolectric's WebView loads nothing and never fires page callbacks, so the test calls
        // onPageFinished on the registered client itself.
        shadowOf(page(view)).getWebViewClient().onPageFinished(page(view), url);
        assertEquals(View.VISIBLE, view.getContainer().getVisibility());
    }

    @Test
    public void pageLinksStayBridgeCallsRunAndOtherSchemesGoToTheSystem() throws Exception {
        WebBrowserView view = open("http://127.0.0.1/page", 1, null);
        WebViewClient client = shadowOf(page(view)).getWebViewClient();
        // false means the WebView loads the link itself; this holds for an https link and for
        // about:blank.
        assertFalse(client.shouldOverrideUrlLoading(page(view), "https://127.0.0.1/next"));
        assertFalse(client.shouldOverrideUrlLoading(page(view), "about:blank"));

        // For another scheme the client returns true and starts an ACTION_VIEW intent with the URL
        // on the activity.
        assertTrue(client.shouldOverrideUrlLoading(page(view), "weixin://dl/business"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("weixin://dl/business", external.getDataString());

        // Download URLs are started from the application context, not the activity, which is why
        // the application's shadow is read here.
        shadowOf(page(view)).getDownloadListener().onDownloadStart("http://127.0.0.1/game.apk", "", "", "", 1);
        assertEquals("http://127.0.0.1/game.apk", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // No app for a download: the page stays.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(page(view)).getDownloadListener().onDownloadStart("http://127.0.0.1/game.obb", "", "", "", 1);
        assertFalse(page(view).getSettings().getAllowFileAccess());

        // The bridge scheme is handled in the client; the close type comes from the query's type
        // value, so closed[0] becomes 2.
        assertTrue(client.shouldOverrideUrlLoading(page(view), "jsb://closeWebView?type=2"));
        assertEquals(2, closed[0]);
        waitFor(() -> reported("YSDK_WebView_Close"));
    }

    @Test
    public void fileChosenForAPageIsHandedBackToItAndACancelGivesNone() throws Exception {
        WebBrowserView view = open("http://127.0.0.1/upload", 1, null);
        // chosen starts as an empty array, not null, so the null asserted after the cancel can
        // only come from the callback.
        Uri[][] chosen = {{}};
        android.webkit.WebChromeClient client = shadowOf(page(view)).getWebChromeClient();
        // The lambda is the ValueCallback<Uri[]> the page would pass; no FileChooserParams are
        // given.
        client.onShowFileChooser(page(view), value -> chosen[0] = value, null);
        // The chooser is started for a result with this request code, and the result must come
        // back through YSDKApi.onActivityResult under the same code.
        assertEquals(51426, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri file = Uri.parse("content://files/photo.png");
        // An OK result with a data Uri is handed to the callback as a one-element array.
        YSDKApi.onActivityResult(51426, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, chosen[0]);

        client.onShowFileChooser(page(view), value -> chosen[0] = value, null);
        // A cancelled result with no intent gives the callback null rather than an empty array.
        YSDKApi.onActivityResult(51426, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void loadErrorIsShownAndReported() throws Exception {
        WebBrowserView view = open("http://127.0.0.1/missing", 1, null);
        // The four-argument onReceivedError is called directly with an error code, a description
        // and the failing URL.
        shadowOf(page(view)).getWebViewClient().onReceivedError(page(view), -2, "host lookup", "http://127.0.0.1/missing");
        // The notice over the page (the view's second child) shows.
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
        waitFor(() -> reported("YSDK_WebView_Error"));
    }
}
