/*
 * Reports a web view load failure as a YSDK_WebView_Error event, with the URL and error code as
 * values, the code also parsed to an int, and the current time.
 */
package com.tencent.ysdk.shell.framework.utils;

import java.util.HashMap;
import java.util.Map;

/** Reports a page that the SDK's web view failed to load. */
public class ErrorReporter {
    public static void report(String url, String errorCode, String description) {
        Map values = new HashMap();
        values.put("url", String.valueOf(url));
        values.put("error_code", String.valueOf(errorCode));
        int code;
        try {
            // A null or non-numeric code such as "timeout" becomes -1, while "404" gives 404.
            code = Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            code = -1;
        }
        app.report.ErrorReporter.reportEvent("YSDK_WebView_Error", code, description, values,
                System.currentTimeMillis(), true);
    }
}
