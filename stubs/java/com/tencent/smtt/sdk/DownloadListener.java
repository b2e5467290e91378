// Stand-in for X5's com.tencent.smtt.sdk.DownloadListener: an android.webkit.DownloadListener handed on.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
