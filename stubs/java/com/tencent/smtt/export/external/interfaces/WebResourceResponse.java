// Stand-in for X5's com.tencent.smtt.export.external.interfaces.WebResourceResponse: an android.webkit.WebResourceResponse handed on.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceResponse {
    int getStatusCode();
}
