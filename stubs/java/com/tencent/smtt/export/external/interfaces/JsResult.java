// Stand-in for X5's com.tencent.smtt.export.external.interfaces.JsResult: an android.webkit.JsResult handed on.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();
}
