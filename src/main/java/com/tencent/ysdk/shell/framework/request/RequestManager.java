/*
 * Sends each backend request on one scheduled worker thread after its delay, as a GET or, when the
 * request supplies bytes, a POST, with 15-second connect and read timeouts. Only HTTP 200 with a
 * JSON body reaches onSuccess; network errors, other statuses and unparsable bodies go to
 * onFailure with -1, the status, or -2. Both callbacks are posted to the main looper, so
 * subclasses handle results on the UI thread.
 */
package com.tencent.ysdk.shell.framework.request;

import android.os.Handler;
import android.os.Looper;

import com.efs.sdk.net.a.a.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * Sends every backend request: HTTP GET (POST when it has a body) on a worker thread, then the request's onSuccess or
 * onFailure on the main thread.
 */
public class RequestManager {
    public static final int NETWORK_ERROR = -1;
    public static final int MALFORMED_BODY = -2;
    public static final int TIMEOUT_MS = 15000;

    private static final RequestManager instance = new RequestManager();

    /**
     * One thread: requests run one at a time, so a stalled call holds the rest back up to its
     * timeouts.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestManager getInstance() {
        return instance;
    }

    public void send(final BaseRequest request) {
        // Waits request.delay ms, a negative delay counting as zero, before executing on the
        // worker.
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        }, Math.max(0, request.delay), TimeUnit.MILLISECONDS);
    }

    private void execute(final BaseRequest request) {
        int status = NETWORK_ERROR;
        String text;
        try {
            String url = request.getUrl();
            Logger2.debug("YSDK_REQUEST", "send " + request.path);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            byte[] upload = request.getBody();
            if (upload != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.getOutputStream().write(upload);
                connection.getOutputStream().close();
            }
            try {
                status = connection.getResponseCode();
                // Statuses from 400 up are read from the error stream, which can be null, giving
                // "".
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                text = in == null ? "" : read(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // A bad URL, a timeout or an I/O failure, including one thrown by getUrl, all map to
            // -1 with the exception text.
            deliverFailure(request, NETWORK_ERROR, String.valueOf(e));
            return;
        }
        // Only exactly 200 succeeds: a 204 or 404 reports that status, e.g. onFailure(404, "http
        // status 404"), and the text already read is dropped.
        if (status != HttpURLConnection.HTTP_OK) {
            deliverFailure(request, status, "http status " + status);
            return;
        }
        final JsonResponse body;
        try {
            body = new JsonResponse(text);
        } catch (JSONException e) {
            deliverFailure(request, MALFORMED_BODY, "malformed body");
            return;
        }
        final int code = status;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.onSuccess(code, body);
            }
        });
    }

    private void deliverFailure(final BaseRequest request, final int code, final String msg) {
        Logger2.warn("YSDK_REQUEST", request.path + " failed: " + code + " " + msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.onFailure(code, msg);
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks and decodes as UTF-8; the stream is closed even if
            // copying fails.
            StreamUtil.copy(in, out, new byte[4096]);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
