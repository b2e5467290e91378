package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Runs the calls a page makes as jsb://method/callback?key=value...: the method gets the query
 * parameters, and a non-null result is handed to the page's callback function.
 */
public abstract class BaseJsBridgeProxy {
    protected static final String TAG = "YSDK_JsBridge";
    protected final WebView webView;
    protected final Context context;

    public BaseJsBridgeProxy(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    public void invoke(String url) {
        Uri uri = Uri.parse(url);
        String method = uri.getHost();
        if (method == null) {
            Logger2.warn(TAG, "no method in " + url);
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            // A name that repeats keeps only its first value.
            params.put(name, uri.getQueryParameter(name));
        }
        String result = handle(method, params);
        // Only the first path segment names the callback; without one, any result is dropped.
        String callback = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (callback != null && result != null) {
            // result goes into the script exactly as written, so it must be a JavaScript literal
            // such as JSON.
            webView.loadUrl("javascript:" + callback + "(" + result + ")");
        }
    }

    /**
     * Runs one call; returns its result as JSON, or null when there is none.
     */
    protected abstract String handle(String method, Map<String, String> params);

    /**
     * Tells the page that something happened to it, through its window.ysdkEvent function.
     */
    protected void fireEvent(String name) {
        // Checks first that the function exists, so pages without ysdkEvent just ignore the event.
        webView.loadUrl("javascript:window.ysdkEvent && window.ysdkEvent('" + name + "')");
    }
}
