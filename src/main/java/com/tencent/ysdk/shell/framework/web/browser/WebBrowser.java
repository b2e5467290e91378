package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.app.Dialog;

import java.util.HashMap;

/**
 * An SDK web page shown over the game's activity (registration, gift and similar pages). The
 * back key goes back in the page's history, then closes the page.
 */
public class WebBrowser extends Dialog {
    public static final String TAG = "YSDK_WebBrowser";

    private final WebBrowserView view;
    private final WebBrowserPresenter presenter;

    /**
     * Told when the page starts and finishes loading and when it closes.
     */
    public interface CloseCallback {
        void onClose(int type);

        void onPageStarted();

        void onPageFinished();
    }

    public WebBrowser(Activity activity, int pageType) {
        // Translucent theme, so the game's activity stays visible behind any transparent part of
        // the page.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        view = new WebBrowserView(activity);
        setContentView(view);
        presenter = new WebBrowserPresenter(view, pageType);
    }

    /**
     * Opens url with the given cookies and options; callback may be null.
     */
    public static WebBrowser open(Activity activity, String url, int pageType, HashMap cookie, HashMap option,
            final CloseCallback callback) {
        final WebBrowser browser = new WebBrowser(activity, pageType);
        browser.presenter.setCloseListener(new CloseCallback() {
            @Override
            public void onClose(int type) {
                // The dialog is dismissed before the caller hears of the close, whatever the close
                // type.
                browser.dismiss();
                if (callback != null) {
                    callback.onClose(type);
                }
            }

            @Override
            public void onPageStarted() {
                if (callback != null) {
                    callback.onPageStarted();
                }
            }

            @Override
            public void onPageFinished() {
                if (callback != null) {
                    callback.onPageFinished();
                }
            }
        });
        // The dialog is on screen before loading begins, so the load callbacks find it showing.
        browser.show();
        browser.presenter.loadUrl(url, cookie, option);
        return browser;
    }

    @Override
    public void onBackPressed() {
        if (view.getWebView().canGoBack()) {
            view.getWebView().goBack();
        } else {
            // Type 1 is also what the page's own closeWebView call uses when it gives no type.
            view.close(1);
        }
    }
}
