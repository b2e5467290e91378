/*
 * Shows the privacy policy or the user agreement in a dialog. Each public method picks a fixed
 * title and asset name and passes them to show, which reads the asset through readAsset and builds
 * the dialog. When the asset cannot be read, the error is logged and the dialog opens with an
 * empty message instead of the call throwing.
 */
package support.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.efs.sdk.net.a.a.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The privacy policy and the user agreement, read from the plain-text assets and shown in a
 * scrollable dialog.
 */
public class PolicyPages {

    public static final String PRIVACY_ASSET = "privacy.txt";
    public static final String USER_AGREEMENT_ASSET = "user_agreement.txt";

    public static void showPrivacy(Activity activity) {
        show(activity, "隐私政策", PRIVACY_ASSET);
    }

    public static void showUserAgreement(Activity activity) {
        show(activity, "用户协议", USER_AGREEMENT_ASSET);
    }

    private static void show(final Activity activity, final String title, final String asset) {
        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise, so these methods can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(readAsset(activity, asset))
                        .setPositiveButton("关闭", null)
                        .show();
            }
        });
    }

    private static String readAsset(Activity activity, String asset) {
        // The asset is copied into memory whole, in 4096-byte chunks, and decoded as UTF-8.
        // Try-with-resources closes the stream whether the read succeeds or fails.
        try (InputStream in = activity.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtil.copy(in, out, new byte[4096]);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("PolicyPages", "cannot read " + asset, e);
            return "";
        }
    }
}
