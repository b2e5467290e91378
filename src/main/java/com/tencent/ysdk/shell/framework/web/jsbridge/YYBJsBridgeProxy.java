/*
 * Maps each method name a page sends through the bridge to an action in the SDK, and returns a
 * non-null result only for getMenuInfo, so only that call reaches the page's callback. Menu
 * actions go to the FloatIconManager singleton and gift data goes to TorvaTecFacade. Closing walks
 * up from the web view to its WebBrowserView. onWebViewClose, onPause and onResume push events the
 * other way, into the page.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.view.ViewParent;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.utils.browser.ExternalBrowser;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserView;

import java.util.Map;

import app.prileria.gift.TorvaTecFacade;
import app.torvatec.TorvaTecData;
import sdk.base.lib.core.common.log.Logger2;
import sdk.internal.shell.impl.feature.icon.window.FloatIconManager;

/**
 * The calls the SDK's pages make: close the page, open a link outside, hand a claimed launch gift
 * to the game, and drive the floating menu the page is shown in (its tabs, red points and state).
 */
public class YYBJsBridgeProxy extends BaseJsBridgeProxy {
    /**
     * Only used in the log line written for each call.
     */
    private final int pageType;

    public YYBJsBridgeProxy(WebView webView, Context context, int pageType) {
        super(webView, context);
        this.pageType = pageType;
    }

    @Override
    protected String handle(String method, Map<String, String> params) {
        Logger2.info(TAG, "page " + pageType + " calls " + method);
        switch (method) {
            case "closeWebView":
                // Without a type parameter the close type is 1, the same type the back key passes
                // to WebBrowserView.close.
                closePage(params.containsKey("type") ? Integer.parseInt(params.get("type")) : 1);
                return null;
            case "openUrl":
                ExternalBrowser.open(context, params.get("url"));
                return null;
            case "updateTabs":
                FloatIconManager.getInstance().updateTabs(params.get("tabs"));
                return null;
            case "openTab":
                // A negative index selects no tab.
                int index = FloatIconManager.getInstance().getTabIndex(params.get("url"));
                if (index >= 0) {
                    FloatIconManager.getInstance().onTabSelected(index);
                }
                return null;
            case "getMenuInfo":
                // String.valueOf turns a null menu JSON into the text null, which the page
                // callback then receives.
                return String.valueOf(FloatIconManager.getInstance().getFloatMenuJson());
            case "setGiftData":
                TorvaTecData gift = new TorvaTecData();
                gift.giftId = params.get("gift_id");
                gift.giftData = params.get("gift_data");
                // A missing timestamp is stored as 0.
                gift.timestamp = params.containsKey("timestamp") ? Long.parseLong(params.get("timestamp")) : 0;
                TorvaTecFacade.setGiftData(gift);
                return null;
            case "setMenuReady":
                // Only the exact string "1" marks the menu ready; a missing or other value sets it
                // not ready.
                FloatIconManager.getInstance().setFloatMenuState("1".equals(params.get("ready")));
                return null;
            // Unknown methods return null, so the page's callback is not called.
            default:
                Logger2.warn(TAG, "unknown method " + method);
                return null;
        }
    }

    /**
     * Climbs the view parents from the web view to the nearest WebBrowserView and closes that with
     * type; a web view outside any WebBrowserView stays open.
     */
    private void closePage(int type) {
        ViewParent parent = webView.getParent();
        while (parent != null && !(parent instanceof WebBrowserView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((WebBrowserView) parent).close(type);
        }
    }

    /**
     * Each of these fires a named event into the page through window.ysdkEvent.
     */
    public void onWebViewClose() {
        fireEvent("onWebViewClose");
    }

    public void onPause() {
        fireEvent("onPause");
    }

    public void onResume() {
        fireEvent("onResume");
    }
}
