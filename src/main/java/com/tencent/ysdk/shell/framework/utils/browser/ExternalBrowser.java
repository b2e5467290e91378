package com.tencent.ysdk.shell.framework.utils.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Hands a URL to the system (a browser, or the app that owns its scheme).
 */
public class ExternalBrowser {
    private static final String TAG = "YSDK_ExternalBrowser";

    public static void open(Context context, String url) {
        if (context == null || url == null || url.length() == 0) {
            Logger2.warn(TAG, "no context or url");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // When no app handles the URL, the exception is logged and not passed on.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error(TAG, "no app opens " + url);
        }
    }

    /**
     * mode is the opener's own tag (the ad passes 2); it is only logged.
     */
    public static void open(Activity activity, String url, int mode) {
        Logger2.info(TAG, "open mode " + mode);
        open(activity, url);
    }
}
