// Stand-in for X5's com.tencent.smtt.sdk.CookieManager: hands on to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static CookieManager instance;

    private final android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (instance == null || instance.cookies != android.webkit.CookieManager.getInstance()) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        cookies.setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView view, boolean accept) {
        cookies.setAcceptThirdPartyCookies(view.getWebkitView(), accept);
    }

    public void setCookie(String url, String value) {
        cookies.setCookie(url, value);
    }
}
