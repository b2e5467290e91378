package com.tencent.ysdk.shell.framework.web.browser;

import android.graphics.Color;

import java.util.HashMap;

/**
 * What the floating menu holds of its web page: a front for the WebBrowserPresenter that drives
 * the page's view.
 */
public class BrowserController {
    private final WebBrowserView view;
    private final WebBrowserPresenter presenter;
    private boolean showDelayed;

    public enum Mode {
        FLOAT_MENU
    }

    /**
     * Told when the page closes itself, starts and finishes loading.
     */
    public interface Listener {
        void onClose(int code);

        void onShow();

        void onStart();
    }

    public BrowserController(WebBrowserView view, int pageType) {
        this.view = view;
        this.presenter = new WebBrowserPresenter(view, pageType);
    }

    public void loadUrl(String url) {
        HashMap<String, String> option = new HashMap<>();
        // Passed as the text "true" or "false"; the presenter reads it under this key.
        option.put("webview_showed_delay", String.valueOf(showDelayed));
        presenter.loadUrl(url, null, option);
    }

    /**
     * Whether the page stays hidden until it has loaded (at most 3 s).
     */
    public void setFlag(boolean showDelayed) {
        this.showDelayed = showDelayed;
    }

    /**
     * Only the floating menu shows a page through a controller, so the mode changes nothing.
     */
    public void setMode(Mode mode) {
    }

    public void setDarkMode(boolean darkMode) {
        view.getWebView().setBackgroundColor(darkMode ? Color.parseColor("#202127") : Color.parseColor("#F5F6F9"));
    }

    public void setListener(final Listener listener) {
        if (listener == null) {
            // null clears the presenter's listener rather than keeping the previous one.
            presenter.setCloseListener(null);
            return;
        }
        // Maps the presenter's callbacks onto Listener: page started becomes onStart, and page
        // finished becomes onShow.
        presenter.setCloseListener(new WebBrowser.CloseCallback() {
            @Override
            public void onClose(int type) {
                listener.onClose(type);
            }

            @Override
            public void onPageStarted() {
                listener.onStart();
            }

            @Override
            public void onPageFinished() {
                listener.onShow();
            }
        });
    }
}
