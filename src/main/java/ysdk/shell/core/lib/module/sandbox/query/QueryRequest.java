package ysdk.shell.core.lib.module.sandbox.query;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.shell.framework.task.TaskCallback;

import ysdk.shell.core.lib.module.sandbox.pipe.PipeConnection;

/**
 * Asks the store app, over the sandbox pipe, for the sandbox user and pay token. The callback gets
 * the answer on the main thread, or an empty answer at once when the pipe is not connected.
 */
public class QueryRequest implements Runnable {
    /**
     * Must differ from SandboxPay.MSG_PAY (2), since the store tells requests apart by this code.
     */
    public static final int MSG_QUERY = 1;

    private final TaskCallback<QueryResponse> callback;

    public QueryRequest(TaskCallback<QueryResponse> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Handler reply = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                QueryResponse response = new QueryResponse();
                // Missing keys give "", so the fields are never null.
                response.token = msg.getData().getString("token", "");
                response.uin = msg.getData().getString("uin", "");
                // The answer only goes to the callback; nothing here saves it to SandboxConfig.
                callback.onResult(response);
            }
        };
        if (!PipeConnection.send(MSG_QUERY, new Bundle(), reply)) {
            // Called at once on the running thread, not the main thread.
            callback.onResult(new QueryResponse());
        }
    }
}
