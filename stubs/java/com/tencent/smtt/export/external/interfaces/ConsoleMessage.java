// Stand-in for X5's com.tencent.smtt.export.external.interfaces.ConsoleMessage: an android.webkit.ConsoleMessage handed on.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    String message();
}
