// Stand-in for X5's com.tencent.smtt.export.external.interfaces.SslError: an android.net.http.SslError handed on.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
    int getPrimaryError();
}
