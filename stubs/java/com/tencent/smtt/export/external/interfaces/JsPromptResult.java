// Stand-in for X5's com.tencent.smtt.export.external.interfaces.JsPromptResult: an android.webkit.JsPromptResult handed on.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
}
