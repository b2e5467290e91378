/*
 * Shows a titled message in an alert that cannot be cancelled, whose single button runs a
 * callback.
 */
package common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import support.ui.Callback;

/**
 * A message dialog with one OK button, shown on the activity's UI thread.
 */
public class Dialog {

    public static void showDialog(final Activity activity, final String title, final String message, final Callback onOk) {
        // The dialog is built inside runOnUiThread, so showDialog may be called from any thread,
        // and it can return before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Because the dialog cannot be cancelled, the back key and outside taps leave it
                // open, so the button is the only way out; onOk runs on the UI thread when it is
                // tapped.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onOk.callBack();
                            }
                        })
                        .show();
            }
        });
    }
}
