// Stand-in for X5's com.tencent.smtt.sdk.ValueCallback: an android.webkit.ValueCallback handed on.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
