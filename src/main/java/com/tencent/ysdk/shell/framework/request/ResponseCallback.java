package com.tencent.ysdk.shell.framework.request;

/** Receives a request's response on the main thread. */
public interface ResponseCallback<T> {
    /**
     * Failures arrive here too, so check ret before using other fields.
     */
    void onResponse(T response);
}
