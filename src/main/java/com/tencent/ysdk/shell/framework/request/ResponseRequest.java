package com.tencent.ysdk.shell.framework.request;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * A request whose answer, success or failure, reaches its callback as one response class.
 */
public abstract class ResponseRequest<T extends BaseResponse> extends BaseRequest {
    private final ResponseCallback<T> callback;

    protected ResponseRequest(String path, ResponseCallback<T> callback) {
        super(path);
        this.callback = callback;
    }

    /** A new, empty response of this request's kind. */
    protected abstract T newResponse();

    @Override
    public void onSuccess(int code, JsonResponse body) {
        // Each answer gets a fresh response, so responses never share state.
        T response = newResponse();
        response.handleSuccess(code, body);
        callback.onResponse(response);
    }

    @Override
    public void onFailure(int code, String msg) {
        T response = newResponse();
        // Failures reach the same callback; ret then holds the HTTP status, -1 or -2.
        response.handleFailure(code, msg);
        callback.onResponse(response);
    }
}
