package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

import app.res.ResourceIdUtil;

import sdk.base.lib.core.common.log.Logger2;

/**
 * The view of an SDK web page: the X5 web view, and a notice shown over it when the page fails to
 * load. A WebBrowserPresenter drives it.
 */
public class WebBrowserView extends FrameLayout {
    private static final String TAG = "YSDK_WebBrowserView";
    private final WebView webView;
    private final TextView errorView;
    /**
     * Null until setPresenter is called; close() does nothing before then.
     */
    private WebBrowserCallback presenter;
    private String currentUrl = "";

    public WebBrowserView(Context context) {
        this(context, null);
    }

    public WebBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // Web view first, error notice second: FrameLayout draws later children on top, so the
        // notice covers the page.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        errorView = new TextView(context);
        errorView.setText(ResourceIdUtil.getStringId("com_tencent_ysdk_web_load_error"));
        errorView.setTextColor(Color.DKGRAY);
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setGravity(Gravity.CENTER);
        // Hidden until setErrorState(true).
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPresenter(WebBrowserCallback presenter) {
        this.presenter = presenter;
        // init() runs after the field is set, so the presenter can already call back into this
        // view.
        presenter.init();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The part that is hidden while a delayed page loads.
     */
    public View getContainer() {
        // The view itself, so hiding it hides the error notice as well.
        return this;
    }

    /**
     * Places the page at x, y; a negative value lays it over the whole window.
     */
    public void setPosition(float x, float y) {
        // If either coordinate is negative, both become 0: (-1, 200) gives (0, 0).
        setX(x < 0 || y < 0 ? 0 : x);
        setY(x < 0 || y < 0 ? 0 : y);
    }

    /**
     * The presenter reads the options itself; the view keeps none of them.
     */
    public void setOptions(HashMap options) {
    }

    /**
     * Clears what the last page left before a new one loads.
     */
    public void prepare() {
        // Resets both the error notice and a container left hidden by a delayed show.
        setErrorState(false);
        setVisibility(VISIBLE);
    }

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    public void notifyUrl(WebView view, String url) {
        currentUrl = url;
    }

    public void recordLoadTime(long ms) {
        Logger2.info(TAG, "page loaded in " + ms + " ms: " + currentUrl);
    }

    public void setErrorState(boolean error) {
        errorView.setVisibility(error ? VISIBLE : GONE);
    }

    /**
     * Closes the page: the presenter reports it and tells its close listener.
     */
    public void close(int type) {
        if (presenter != null) {
            presenter.onClose(type);
        }
    }
}
