package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import sdk.base.lib.core.common.log.Logger2;
import app.base.util.StringUtils;

import app.prileria.gift.TorvaTecFacade;
import app.icon.IconVersionManager;
import app.user.LoginManager;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.debug.DebugTools;
import com.tencent.ysdk.shell.framework.utils.ErrorReporter;
import com.tencent.ysdk.shell.framework.utils.browser.ExternalBrowser;
import com.tencent.ysdk.shell.framework.web.jsbridge.BaseJsBridgeProxy;
import com.tencent.ysdk.shell.framework.web.jsbridge.YYBJsBridgeProxy;

import java.util.HashMap;
import java.util.Iterator;

public final class WebBrowserPresenter implements WebBrowserCallback {
    /**
     * The view this presenter drives; the constructor registers the presenter on it, so the two
     * stay paired for their lifetime.
     */
    private final WebBrowserView webView;
    private Context context;
    private YYBJsBridgeProxy jsBridgeProxy;
    private WebBrowser.CloseCallback closeListener;
    private int pageType;
    /**
     * Set after each loadUrl and consumed by the next doUpdateVisitedHistory, which then clears
     * the back stack once.
     */
    private boolean clearHistoryPending;
    /**
     * Parsed from the load options; when true the container stays hidden until the page finishes
     * or the three-second fallback fires.
     */
    private boolean showedDelayFlag = false;

    /**
     * Callback from the older single-file chooser path; answered with one Uri or null.
     */
    public ValueCallback filePathCallback;
    /**
     * Callback from onShowFileChooser; answered with a one-element Uri array or null.
     */
    public ValueCallback filePathCallbackCompat;

    /** The presenter whose page waits for the file chooser (request code 51426). */
    public static WebBrowserPresenter choosing;

    /**
     * The context comes from the view, so cookie and settings work later uses the same context the
     * view was built with.
     */
    public WebBrowserPresenter(@NonNull WebBrowserView view, int type) {
        this.webView = view;
        this.context = view.getContext();
        this.pageType = type;
        view.setPresenter(this);
    }

    /** Hands the chooser's result to the waiting page: the chosen file, or null when none was. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears choosing before calling back, so a callback that opens a new chooser registers
        // itself afresh instead of being wiped afterwards. Any other request code, or no waiting
        // presenter, is ignored. A cancelled pick or a null intent yields null for both callbacks.
        WebBrowserPresenter presenter = choosing;
        if (requestCode != 51426 || presenter == null) {
            return;
        }
        choosing = null;
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (presenter.filePathCallback != null) {
            presenter.filePathCallback.onReceiveValue(uri);
        }
        if (presenter.filePathCallbackCompat != null) {
            presenter.filePathCallbackCompat.onReceiveValue(uri == null ? null : new Uri[] {uri});
        }
        presenter.filePathCallback = null;
        presenter.filePathCallbackCompat = null;
    }

    /**
     * Static accessors let the inner client classes read and set presenter state;
     * setClearHistoryPending returns the value it stored.
     */
    public static WebBrowserView getWebView(WebBrowserPresenter presenter) {
        return presenter.webView;
    }

    public static boolean setClearHistoryPending(WebBrowserPresenter presenter, boolean pending) {
        presenter.clearHistoryPending = pending;
        return pending;
    }

    public static YYBJsBridgeProxy getJsBridgeProxy(WebBrowserPresenter presenter) {
        return presenter.jsBridgeProxy;
    }

    public static Context getContext(WebBrowserPresenter presenter) {
        return presenter.context;
    }

    public static boolean isShowedDelay(WebBrowserPresenter presenter) {
        return presenter.showedDelayFlag;
    }

    public static WebBrowser.CloseCallback getCloseListener(WebBrowserPresenter presenter) {
        return presenter.closeListener;
    }

    public static boolean isClearHistoryPending(WebBrowserPresenter presenter) {
        return presenter.clearHistoryPending;
    }

    @Override
    public void init() {
        // The order matters: addJsInterface passes jsBridgeProxy, which only exists once
        // initWebChromeClient has run, and onPause, onResume and onClose also use that proxy, so
        // init must come first.
        configWebSettings();
        initWebChromeClient();
        addJsInterface();
    }

    private void addJsInterface(){
        AntiAddictionJavascriptInterface javascriptInterface = new AntiAddictionJavascriptInterface(jsBridgeProxy);
        webView.getWebView().addJavascriptInterface(javascriptInterface, "__zkPage__");
    }

    @Override
    public void onClose(int type) {
        // Errors from the report, the bridge or the listener are caught and printed, so closing
        // never throws to the caller; a missing proxy before init lands here too.
        try {
            PageReporter.reportClose(pageType);
            jsBridgeProxy.onWebViewClose();
            if (null != closeListener) {
                closeListener.onClose(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCloseListener(WebBrowser.CloseCallback callback) {
        this.closeListener = callback;
    }

    public void loadUrl(String url, HashMap cookie, HashMap option) {
        // A URL containing "alpha=0" is shown transparent: the view is positioned at (-1, -1) and
        // the WebView background becomes fully transparent instead of opaque white.
        boolean transParent = !TextUtils.isEmpty(url) && url.contains("alpha=0");

        Logger2.info("YSDK", "loadURL");
        if (transParent) {
            webView.setPosition(-1.0f, -1.0f);
        }
        webView.setOptions(option);
        webView.prepare();

        // Cookies are written before loadUrl so the first request already carries them.
        syncCookies(webView.getWebView().getContext(), url, cookie);
        if (YsdkCore.getInstance().isDebugMode()) {
            Logger2.info(WebBrowser.TAG, url);
        }
        if (option != null && option.containsKey("webview_showed_delay")) {
            // Boolean.valueOf is true only for the string "true" in any letter case; "1" or "yes"
            // give false. Without the key, the flag keeps its earlier value.
            showedDelayFlag = Boolean.valueOf((String) option.get("webview_showed_delay"));
        }
        webView.getWebView().setBackgroundColor(transParent ? 0x00000000 : 0xFFFFFFFF);
        // Hiding here as well as in onPageStarted keeps the container from flashing before the
        // first page start arrives.
        if (pageType == 8 || showedDelayFlag) {
            webView.getContainer().setVisibility(View.GONE);
        }
        webView.getWebView().loadUrl(url);
        // Set after loading, so the history update caused by this load clears older entries and
        // Back cannot return to the previous page.
        markClearHistoryPending();
        Logger2.info("YSDK", "loadURL finish");
    }

    private void markClearHistoryPending() {
        clearHistoryPending = true;
    }

    /**
     * Cookie acceptance, including third-party cookies for this WebView, is switched on before the
     * host check, so it holds even for hosts that get no cookies. An empty URL, or one whose host
     * cannot be parsed, sets nothing.
     */
    private void syncCookies(Context context, String url, HashMap cookie) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(this.webView.getWebView(), true);
        Uri uri = Uri.parse(url);
        if(uri.getHost() == null){
            return;
        }
        // Only hosts ending in this suffix (matched in lower case) receive the login cookies;
        // every other host just gets a warning in the log.
        if (uri.getHost().toLowerCase().endsWith(".qq.com")) {
            String packageName = context.getPackageName();

            UserLoginRet ret = LoginManager.getInstance().getLoginRet();
            String domain = ".qq.com";
            // Set from a page over https, the user's cookies are kept off plain http.
            if ("https".equalsIgnoreCase(uri.getScheme())) {
                domain += "; secure";
            }
            String loginType = "";
            String appId = "";

            // Platform value 2 selects the WX app id and login type; any other platform value,
            // including unknown ones, falls back to the QQ app id and MOBILEQ.
            int platform = ret.platform;
            //微信
            if (2 == platform) {
                appId = YsdkCore.getInstance().getWxAppId();
                loginType = "WX";
            } else {
                appId = YsdkCore.getInstance().getQqAppId();
                loginType = "MOBILEQ";
            }

            // Caller cookies are written first and skipped when the key or value is empty. The
            // fixed cookies below are written afterwards, so a caller cookie with the same name,
            // path and domain is overwritten by them.
            if (cookie != null) {
                Iterator<String> keys = cookie.keySet().iterator();
                while (keys.hasNext()) {
                    String cookieKey = keys.next();
                    String cookieValue = (String) cookie.get(cookieKey);
                    if (!TextUtils.isEmpty(cookieKey) && !TextUtils.isEmpty(cookieValue)) {
                        cookieManager.setCookie(url, buildCookie(cookieKey, cookieValue, domain));
                    }
                }
            }
            // The fixed cookies all go through buildCookie with the same domain string, so they
            // share path "/" and, for https pages, the secure flag.
            cookieManager.setCookie(url, buildCookie("yyb_guid", String.valueOf(TorvaTecFacade.getGiftUrl()), domain));
            cookieManager.setCookie(url, buildCookie("game_uid", String.valueOf(TorvaTecFacade.getGameUid()), domain));
            cookieManager.setCookie(url, buildCookie("pf", String.valueOf(ret.platform), domain));
            cookieManager.setCookie(url, buildCookie("logintype", loginType, domain));
            cookieManager.setCookie(url, buildCookie("openid", ret.open_id, domain));
            cookieManager.setCookie(url, buildCookie("access_token", ret.getAccessToken(), domain));
            cookieManager.setCookie(url, buildCookie("pkg_name", packageName, domain));
            cookieManager.setCookie(url, buildCookie("appid", appId, domain));

            // Flushes the cookie store so the values are in place before the page request reads
            // them.
            CookieSyncManager.getInstance().sync();
        } else {
            Logger2.warn("host is not qq.com");
        }
    }

    /*
     *构造cookie
     */
    private static String buildCookie(String name, String value, String domain) {
        // For example, name "pf", value "2" and domain "d; secure" give "pf=2; path=/; domain=d;
        // secure". With a null domain only "pf=2" is returned, with no path either.
        String cookie = name + "=" + value;

        if (null != domain) {
            cookie += "; path=/";
            cookie += "; domain=" + domain;
        }
        return cookie;
    }

    @Override
    public int getPageType() {
        return pageType;
    }

    public YYBJsBridgeProxy getBridgeProxy() {
        return jsBridgeProxy;
    }

    public void initWebChromeClient() {
        jsBridgeProxy = new YYBJsBridgeProxy(webView.getWebView(), context, pageType);

        webView.getWebView().setWebChromeClient(new ChromeClient(jsBridgeProxy, context));
        // On API 11 and above this removes these three interfaces by name, so page scripts reach
        // only the interfaces this presenter adds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
            webView.getWebView().removeJavascriptInterface("accessibility");
            webView.getWebView().removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * Besides settings, this installs the WebClient and DownloadHandler, so it must run before any
     * page loads for those events to be handled.
     */
    public void configWebSettings() {
        WebSettings webSettings = webView.getWebView().getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // getDir creates or opens a private "app_database" directory under the app's data
        // directory; the database files are stored there.
        String dbPath = webView.getWebView().getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);

        webSettings.setDomStorageEnabled(true);

        webSettings.setGeolocationEnabled(true);

        // Caps the app cache at 8 × 1024 × 1024 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        String appCachePath = webView.getWebView().getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);

        this.webView.getWebView().setWebViewClient(new WebClient());
        this.webView.getWebView().setDownloadListener(new DownloadHandler());

        // Only on API levels above KITKAT (20 and up) does the config key decide whether content
        // debugging is on, with debug info printed when it is; it is set off otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (ConfigReader.getBoolean("YSDK_ICON_WEBVIEW_DEBUG", false)) {
                WebView.setWebContentsDebuggingEnabled(true);
                DebugTools.printDebugInfo();
            } else {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }
        webView.getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getWebView().getSettings().setAppCacheEnabled(true);
        webView.getWebView().getSettings().setAllowFileAccess(false);

        String userAgent = webView.getWebView().getSettings().getUserAgentString();
        // Appends a tag to the existing agent, e.g. "<default UA>
        // YSDKVersion/<sdk>/GameIcon/<icon>/JVersion/1.1.0"; an empty default leaves just the tag.
        String fieldUA = "YSDKVersion/" + YsdkCore.getInstance().getSdkVersion() + "/GameIcon/" + IconVersionManager.getInstance().getVersion() + "/JVersion/1.1.0";
        String newUA;
        if (!StringUtils.isEmpty(userAgent)) {
            newUA = userAgent + " " + fieldUA;
        } else {
            newUA = fieldUA;
        }
        webView.getWebView().getSettings().setUserAgentString(newUA);
    }

    public void onPause() {
        jsBridgeProxy.onPause();
    }

    public void onResume() {
        jsBridgeProxy.onResume();
    }

    public final class ChromeClient extends WebChromeClient {
        public BaseJsBridgeProxy bridge = null;

        public ChromeClient(BaseJsBridgeProxy bridge, Context context) {
            this.bridge = bridge;
        }

        @Override
        public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
            openFileSelector(uploadMsg, null, false);
        }

        /**
         * Answers any callback still waiting from an earlier request with null before storing the
         * new ones, so no earlier page is left waiting. The chooser is started from the SDK core's
         * activity with request code 51426, which must match onActivityResult. Failures are only
         * printed, leaving the new callbacks stored.
         */
        public void openFileSelector(ValueCallback callback, ValueCallback filesCallback, boolean z) {
            try {
                Logger2.info(WebBrowser.TAG, "Open File for Select");
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                if (filePathCallbackCompat != null) {
                    filePathCallbackCompat.onReceiveValue(null);
                }
                filePathCallbackCompat = filesCallback;
                choosing = WebBrowserPresenter.this;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                YsdkCore.getInstance().getActivity().startActivityForResult(Intent.createChooser(intent, ""), 51426);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            openFileSelector(null, filePathCallback, false);
            // Returning true tells the WebView this client owns filePathCallback and will answer
            // it through onActivityResult.
            return true;
        }

        /**
         * Returns true only when the string was consumed. "https" also starts with "http", so both
         * fall into the first check. For about:blank the result is true only below API 11.
         */
        public boolean handleUrl(String uri) {
            if (StringUtils.isEmpty(uri)) {
                return false;
            }
            if (uri.startsWith("http") || uri.startsWith("https")) {
                return false;
            }
            if (uri.startsWith("jsb://")) {
                if (bridge != null) {
                    bridge.invoke(uri);
                }
                return true;
            }
            if (uri.equals("about:blank;") || uri.equals("about:blank")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (null == consoleMessage) {
                return false;
            }
            handleUrl(consoleMessage.message());
            return true;
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // Confirms at once without showing a dialog; returning true stops the WebView from
            // showing its own alert.
            jsResult.confirm();
            return true;
        }


        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    public class WebClient extends WebViewClient {
        /**
         * Set on page start and reset to -1 once a load time is recorded; -1 means no load is
         * being timed.
         */
        public long pageStartTime = -1;

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling, which cancels the load, runs first; the primary error code is
            // then reported with the page's original URL.
            super.onReceivedSslError(view, handler, error);
            ErrorReporter.report(view.getOriginalUrl(), String.valueOf(error.getPrimaryError()),
                    "SslError");
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // Taken from elapsedRealtime, which is not affected by wall-clock changes, so the
            // differences logged and recorded below stay valid.
            pageStartTime = SystemClock.elapsedRealtime();
            Logger2.info("WebBrowserPresenter", "pageStart:" + pageStartTime);
            //是否延迟3s显示页面
            if (pageType == 8 || isShowedDelay(WebBrowserPresenter.this)) {
                getWebView(WebBrowserPresenter.this).getContainer().setVisibility(View.GONE);
                // Three-second fallback: if the page has not finished by then, the container is
                // shown anyway. The visibility check stops it showing twice when onPageFinished
                // got there first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getWebView(WebBrowserPresenter.this).getContainer().getVisibility() == View.GONE) {
                            getWebView(WebBrowserPresenter.this).getContainer().setVisibility(View.VISIBLE);
                            getWebView(WebBrowserPresenter.this).getContainer().requestFocus();
                            Logger2.info("WebBrowserPresenter", "page show over 3s:" + (SystemClock.elapsedRealtime() - pageStartTime));
                        }
                    }
                }, 3000);
            }
            // Tells the view which URL is loading before the close listener hears of the start.
            getWebView(WebBrowserPresenter.this).setCurrentUrl(url);

            if (getCloseListener(WebBrowserPresenter.this) != null) {
                getCloseListener(WebBrowserPresenter.this).onPageStarted();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // The counterpart of the fallback: a page that finishes within three seconds is shown
            // here, and the later runnable then finds it visible and does nothing.
            if (pageType == 8 || isShowedDelay(WebBrowserPresenter.this)) {
                if (getWebView(WebBrowserPresenter.this).getContainer().getVisibility() == View.GONE) {
                    getWebView(WebBrowserPresenter.this).getContainer().setVisibility(View.VISIBLE);
                    getWebView(WebBrowserPresenter.this).getContainer().requestFocus();
                    Logger2.info("WebBrowserPresenter", "page show less than 3s:" + (SystemClock.elapsedRealtime() - pageStartTime));
                }
            }
            // Records the time at most once per start; a second finish without a new start, e.g.
            // 1200 ms after a start, records nothing, because the time was reset to -1.
            if (pageStartTime > -1) {
                getWebView(WebBrowserPresenter.this).recordLoadTime(SystemClock.elapsedRealtime() - pageStartTime);
                pageStartTime = -1;
            }

            if (getCloseListener(WebBrowserPresenter.this) != null) {
                getCloseListener(WebBrowserPresenter.this).onPageFinished();
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The view is told of every URL, including empty ones and those handled below.
            getWebView(WebBrowserPresenter.this).notifyUrl(webView, url);
            if (StringUtils.isEmpty(url)) {
                return false;
            }
            if (url.startsWith("http") || url.startsWith("https")) {
                return false;
            }
            if (url.startsWith("jsb://")) {
                if (getJsBridgeProxy(WebBrowserPresenter.this) != null) {
                    getJsBridgeProxy(WebBrowserPresenter.this).invoke(url);
                }
                return true;
            }
            if (url.equals("about:blank;") || url.equals("about:blank")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    return true;
                } else {
                    return false;
                }
            }
            // Returning true after handing off stops the WebView from trying to load a scheme it
            // cannot open.
            ExternalBrowser.open(getContext(WebBrowserPresenter.this), url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older error callback marks the view as failed and passes it the failing URL
            // before reporting; the newer overload below only reports.
            getWebView(WebBrowserPresenter.this).setErrorState(true);
            getWebView(WebBrowserPresenter.this).notifyUrl(view,failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);

            ErrorReporter.report(view.getOriginalUrl(), String.valueOf(errorCode), description);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            ErrorReporter.report(view.getOriginalUrl(), String.valueOf(error.getErrorCode()),
                    "WebResourceError");
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only main-frame failures are reported, so a failing sub-resource such as an image
            // does not produce a report.
            if (request.isForMainFrame()) {

                ErrorReporter.report(request.getUrl().toString(),
                        String.valueOf(errorResponse.getStatusCode()), "HttpError");
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            // The flag is cleared before clearHistory, so only the first history update after a
            // loadUrl wipes the stack; later navigations keep theirs.
            if (isClearHistoryPending(WebBrowserPresenter.this)) {
                setClearHistoryPending(WebBrowserPresenter.this, false);
                getWebView(WebBrowserPresenter.this).getWebView().clearHistory();
            }
        }
    }

    /**
     * Hands every download to whatever app handles viewing the URL, instead of downloading inside
     * the WebView.
     */
    public class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimeType, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the WebView's context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getWebView(WebBrowserPresenter.this).getWebView().getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger2.error("WebBrowserPresenter", "no app downloads " + url);
            }

        }
    }
}
