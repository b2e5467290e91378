package sdk.internal.shell.impl.base.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Shows the SDK's dialogs on the main thread.
 */
public class DialogHelper {

    public static void show(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.show();
                } catch (Exception e) {
                    // The activity behind the dialog may already be gone.
                    Logger2.error("YSDK.DialogHelper", e);
                }
            }
        });
    }
}
