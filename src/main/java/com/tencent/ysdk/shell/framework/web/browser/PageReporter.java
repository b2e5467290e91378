/*
 * Sends a YSDK_WebView_Close event with code 0, stamped with the current time, whose only value is
 * the page type.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import app.report.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what happens to the SDK's web pages.
 */
public class PageReporter {

    public static void reportClose(int pageType) {
        Map<String, String> values = new HashMap<>();
        values.put("page_type", String.valueOf(pageType));
        ErrorReporter.reportEvent("YSDK_WebView_Close", 0, "web page close", values, System.currentTimeMillis(), true);
    }
}
