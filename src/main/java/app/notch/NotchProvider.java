/*
 * Finds the display cutout for a context and hands it to the subclass's toRect, wrapping the
 * rectangle in a NotchResult; each path that finds no cutout gives a result with a null rectangle,
 * which reads as no notch.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Reads the display cutout (Android P and later) and reports it as one notch rectangle.
 */
public abstract class NotchProvider {

    public NotchResult getNotchResult(Context context) {
        // Cutouts exist only from Android P, and a null context cannot be queried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || context == null) {
            return new NotchResult(null);
        }
        DisplayCutout cutout = getCutout(context);
        if (cutout == null) {
            return new NotchResult(null);
        }
        return new NotchResult(toRect(cutout, context));
    }

    public abstract Rect toRect(DisplayCutout cutout, Context context);

    public final DisplayCutout getCutout(Context context) {
        if (context instanceof Activity) {
            // Root insets are null until the decor view is attached; the window manager is then
            // tried instead.
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                return insets.getDisplayCutout();
            }
        }
        // Display.getCutout exists only from Android Q, so on P a context that is not an activity,
        // or one not yet attached, gives no cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                return windowManager.getDefaultDisplay().getCutout();
            }
        }
        return null;
    }
}
