package com.tencent.ysdk.shell.framework.web.browser;

/**
 * What a WebBrowserView asks of the presenter that drives it.
 */
public interface WebBrowserCallback {

    /**
     * Sets up the web view once the view has its presenter.
     */
    void init();

    /**
     * Called from WebBrowserView.close with the close type, for example 1 for back.
     */
    void onClose(int type);

    int getPageType();
}
