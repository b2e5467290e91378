package sdk.internal.shell.impl.base.dialog;

import android.app.Dialog;

import app.executor.BackgroundExecutor;
import sdk.base.lib.core.common.log.Logger2;

/**
 * Shows the SDK's dialogs on the main thread.
 */
public class DialogHelper {

    public static void show(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        BackgroundExecutor.getInstance().executeOnMain(new Runnable() {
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
