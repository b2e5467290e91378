package com.tencent.ysdk.shell.framework.web.browser;

import android.webkit.JavascriptInterface;

import app.executor.BackgroundExecutor;

import com.tencent.ysdk.shell.framework.web.jsbridge.YYBJsBridgeProxy;

/**
 * The page's window.__zkPage__ object: its calls go to the JS bridge on the main thread.
 */
public class AntiAddictionJavascriptInterface {
    private final YYBJsBridgeProxy bridge;

    public AntiAddictionJavascriptInterface(YYBJsBridgeProxy bridge) {
        this.bridge = bridge;
    }

    /**
     * url is a jsb:// call, as a page would load it.
     */
    @JavascriptInterface
    public void invoke(final String url) {
        // JavascriptInterface methods run on a background thread of the web view; the bridge works
        // on views, so it must run on the main thread.
        BackgroundExecutor.getInstance().executeOnMain(new Runnable() {
            @Override
            public void run() {
                bridge.invoke(url);
            }
        });
    }
}
