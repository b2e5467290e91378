// Stand-in for the ad network behind MainActivity's banner, interstitial and rewarded video.
// It shows plain placeholder views and dialogs; a rewarded video counts as watched once it has
// been open for VIDEO_MILLIS on the main looper, and its listener hears the outcome when it closes
// (the close button, or anything else that dismisses the dialog).
package com.bytedance.msdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdNetwork {

    public static final long VIDEO_MILLIS = 15000;

    /** Every ad shown ("banner", "interstitial", "rewarded"), in order. */
    public static final List<String> shown = new ArrayList<>();

    public interface RewardedVideoListener {
        /** The video played to its end. */
        void onRewardVerify();

        /** The video was closed before its end. */
        void onSkippedVideo();

        void onAdClose();
    }

    public static View createBanner(Activity activity) {
        record("banner");
        TextView banner = new TextView(activity);
        banner.setText("AD banner");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        return banner;
    }

    public static Dialog showInterstitial(Activity activity) {
        record("interstitial");
        return showDialog(activity, "AD interstitial", null);
    }

    public static Dialog showRewardedVideo(Activity activity, final RewardedVideoListener listener) {
        record("rewarded");
        final boolean[] completed = new boolean[1];
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                completed[0] = true;
                listener.onRewardVerify();
            }
        };
        handler.postDelayed(complete, VIDEO_MILLIS);
        return showDialog(activity, "AD rewarded video", new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(complete);
                if (!completed[0]) {
                    listener.onSkippedVideo();
                }
                listener.onAdClose();
            }
        });
    }

    private static Dialog showDialog(Activity activity, String text, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        root.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (onClose != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onClose.run();
                }
            });
        }
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static void record(String ad) {
        synchronized (shown) {
            shown.add(ad);
        }
        Log.i("AdNetwork", "show " + ad);
    }
}
