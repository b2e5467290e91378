package app.torvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.MainLooper.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.prileria.gift.TorvaTecFacade;
import app.prileria.gift.TorvaTecManager;

import com.game.App;
import com.game.MainActivity;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The app brought up by the app store with a gift, then the game's launch-gift calls. */
@RunWith(RobolectricTestRunner.class)
public class LaunchGiftTest {
    private final AtomicReference<String> gift = new AtomicReference<String>();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Where an installed app's native libraries are; the host leaves it unset.
        App.getInstance().getApplicationInfo().nativeLibraryDir = App.getInstance().getFilesDir() + "/lib";
        YsdkCore.getInstance().setApplication(App.getInstance());
        // The SDK's pages get their cookies on qq.com hosts.
        BackendServer.start().configureAs("backend.qq.com");
    }

    @After
    public void tearDown() {
        // The proxy properties are process-wide, so they are cleared to keep them from reaching
        // the next test's connections.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static Intent fromStore(String param) {
        // These two extras mark the launch as coming from the store and carry its gift parameter.
        return new Intent(App.getInstance(), MainActivity.class).putExtra("INTENT_LAUNCH_FROM_YYB", true)
                .putExtra("INTENT_LAUNCH_FROM_YYB_PARAM", param);
    }

    private void launch(String param) {
        controller = Robolectric.buildActivity(MainActivity.class, fromStore(param)).setup();
        // The listener records the gift id and its data, which must include the launch parameter
        // and the game uid set next.
        TorvaTecManager.getInstance().regOnTorvaTecListener((giftId, timestamp, giftData) -> gift.set(giftId + " " + giftData));
        TorvaTecManager.getInstance().setGameUID("uid_7");
    }

    /** Shows the claim screen and claims there as a player would; the page is what the backend serves for its cookies. */
    private void claimOnTheGiftPage() throws Exception {
        TorvaTecManager.getInstance().showTorvaTecView();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebBrowser);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The browser view is the first child of the dialog's content, and the WebView is the
        // first child of its container.
        WebBrowserView view = (WebBrowserView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) view.getWebView().getChildAt(0);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        // A Robolectric WebView loads nothing, so the page is fetched here, sending the cookies
        // the SDK set for its URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher claim = Pattern.compile("href=\"(jsb://setGiftData[^\"]*)\"").matcher(html);
        assertTrue(html, claim.find());
        // The claim link goes through the page's WebViewClient, as a click on it would.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, claim.group(1));
    }

    /**
     * One run of the app (the SDK registers its lifecycle tracking once a process): the claim
     * screen, then going home and back, then a warm launch with a new gift.
     */
    @Test
    public void theClaimScreenHandsTheGiftOverOnceAndAWarmLaunchBringsANewOne() throws Exception {
        launch("guid_42");
        assertTrue(TorvaTecManager.getInstance().checkTorvaTec());
        claimOnTheGiftPage();
        assertTrue(gift.get(), gift.get().startsWith("gift_") && gift.get().contains("guid_42") && gift.get().contains("uid_7"));
        // Once claimed, the gift no longer counts as pending.
        assertFalse(TorvaTecManager.getInstance().checkTorvaTec());

        // Home and back: the launch intent's gift counted once.
        controller.pause().stop().restart().resume();
        assertFalse(TorvaTecManager.getInstance().checkTorvaTec());

        // The store brings the game in the background up again, with a new gift.
        controller.pause().stop().newIntent(fromStore("guid_43")).restart().resume();
        assertTrue(TorvaTecManager.getInstance().checkTorvaTec());
        // The warm launch's parameter replaces the first one.
        assertEquals("guid_43", TorvaTecFacade.getGiftUrl());
    }
}
