package ysdk.shell.core.lib.module.sandbox.pipe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import sdk.base.lib.core.common.log.Logger2;

/**
 * The pipe to the store app's PipeService, bound by PayModule in the sandbox. Each request is a
 * Message (its what and a Bundle); the store answers to the request's replyTo.
 */
public class PipeConnection implements ServiceConnection {
    private static final String TAG = "YSDK_SANDBOX";
    private static final PipeConnection connection = new PipeConnection();

    /**
     * volatile because the binder callbacks set it while send reads it from any thread.
     */
    private volatile Messenger host;

    public static ServiceConnection getConnection() {
        return connection;
    }

    /** Sends a request whose answer goes to replyHandler; false when the pipe is not connected. */
    public static boolean send(int what, Bundle data, Handler replyHandler) {
        // Read once, so a disconnect between the check and the send cannot null it mid-call.
        Messenger target = connection.host;
        if (target == null) {
            Logger2.warn(TAG, "pipe not connected");
            return false;
        }
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        // A new Messenger per request, so each answer goes to that request's own handler.
        msg.replyTo = new Messenger(replyHandler);
        try {
            target.send(msg);
            return true;
        } catch (RemoteException e) {
            Logger2.error(TAG, e);
            return false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger2.info(TAG, "pipe connected " + name);
        host = new Messenger(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger2.info(TAG, "pipe disconnected " + name);
        // From here every send fails until the service connects again.
        host = null;
    }
}
