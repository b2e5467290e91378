// Stand-in for X5's com.tencent.smtt.sdk.WebView: a FrameLayout holding an android.webkit.WebView
// that it hands every call on to; the X5 clients get android.webkit's callbacks.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebView extends FrameLayout {
    private final android.webkit.WebView view;

    public WebView(Context context) {
        super(context);
        view = new android.webkit.WebView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    android.webkit.WebView getWebkitView() {
        return view;
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public WebSettings getSettings() {
        return new WebSettings(view.getSettings());
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void goBack() {
        view.goBack();
    }

    public void clearHistory() {
        view.clearHistory();
    }

    public void destroy() {
        view.destroy();
    }

    public String getOriginalUrl() {
        return view.getOriginalUrl();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        view.setBackgroundColor(color);
    }

    public void addJavascriptInterface(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        view.removeJavascriptInterface(name);
    }

    public void setDownloadListener(DownloadListener listener) {
        view.setDownloadListener(listener::onDownloadStart);
    }

    public void setWebViewClient(final WebViewClient client) {
        view.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView webkitView, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView webkitView, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView webkitView, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView webkitView, android.webkit.SslErrorHandler handler,
                    android.net.http.SslError error) {
                client.onReceivedSslError(WebView.this, handler::cancel, error::getPrimaryError);
            }

            @Override
            public void onReceivedError(android.webkit.WebView webkitView, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(android.webkit.WebView webkitView, android.webkit.WebResourceRequest request,
                    android.webkit.WebResourceError error) {
                // android.webkit's default hands a main-frame error on to the old onReceivedError.
                super.onReceivedError(webkitView, request, error);
                client.onReceivedError(WebView.this, wrap(request), error::getErrorCode);
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView webkitView, android.webkit.WebResourceRequest request,
                    android.webkit.WebResourceResponse errorResponse) {
                client.onReceivedHttpError(WebView.this, wrap(request), errorResponse::getStatusCode);
            }

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView webkitView, String url, boolean isReload) {
                client.doUpdateVisitedHistory(WebView.this, url, isReload);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        view.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onShowFileChooser(android.webkit.WebView webkitView,
                    android.webkit.ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // The webkit FileChooserParams are dropped, so the client always gets an empty
                // FileChooserParams without accept types or mode, unlike X5, whose params carry
                // them.
                return client.onShowFileChooser(WebView.this, filePathCallback::onReceiveValue,
                        new WebChromeClient.FileChooserParams());
            }

            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
                return client.onConsoleMessage(consoleMessage::message);
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView webkitView, String url, String message,
                    android.webkit.JsResult result) {
                return client.onJsAlert(WebView.this, url, message, result::confirm);
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView webkitView, String url, String message, String defaultValue,
                    android.webkit.JsPromptResult result) {
                return client.onJsPrompt(WebView.this, url, message, defaultValue, result::confirm);
            }
        });
    }

    private static WebResourceRequest wrap(final android.webkit.WebResourceRequest request) {
        return new WebResourceRequest() {
            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public Uri getUrl() {
                return request.getUrl();
            }
        };
    }
}
