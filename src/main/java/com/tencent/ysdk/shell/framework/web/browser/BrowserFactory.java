package com.tencent.ysdk.shell.framework.web.browser;

/**
 * Builds the controller of a page shown in a view of the floating menu.
 */
public class BrowserFactory {

    public static BrowserController create(int pageType, FloatWindowWebView view) {
        // Each call makes a new controller with its own presenter for the view.
        return new BrowserController(view, pageType);
    }
}
