// Stand-in for X5's com.tencent.smtt.export.external.interfaces.SslErrorHandler: an android.webkit.SslErrorHandler handed on.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    /**
     * X5's handler also has proceed(); only cancel exists here.
     */
    void cancel();
}
