package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web page area of the floating menu (declared in its layouts).
 */
public class FloatWindowWebView extends WebBrowserView {

    public FloatWindowWebView(Context context) {
        super(context);
    }

    public FloatWindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshLayout() {
        requestLayout();
    }

    public void destroy() {
        // Destroys the web view before detaching it; after this the view cannot load pages again.
        getWebView().destroy();
        removeAllViews();
    }
}
