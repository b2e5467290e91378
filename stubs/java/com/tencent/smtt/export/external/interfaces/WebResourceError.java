// Stand-in for X5's com.tencent.smtt.export.external.interfaces.WebResourceError: an android.webkit.WebResourceError handed on.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
    int getErrorCode();
}
