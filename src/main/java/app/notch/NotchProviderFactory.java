/*
 * Both providers are stateless singletons built once, so every caller of a getter shares the same
 * instance.
 */
package app.notch;

import android.content.Context;
import android.graphics.Rect;
import android.view.DisplayCutout;

/**
 * The aligned provider gives the cutout's own bounding rectangle; the secondary one gives the
 * whole strip along the edge that the safe insets keep clear.
 */
public class NotchProviderFactory {

    private static final NotchProvider ALIGNED = new NotchProvider() {
        @Override
        public Rect toRect(DisplayCutout cutout, Context context) {
            // Starts empty; Rect.union copies the first rectangle into an empty one, so a cutout
            // with no bounding rects stays empty and reports no notch.
            Rect notch = new Rect();
            for (Rect r : cutout.getBoundingRects()) {
                notch.union(r);
            }
            return notch;
        }
    };

    private static final NotchProvider SECONDARY = new NotchProvider() {
        @Override
        public Rect toRect(DisplayCutout cutout, Context context) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            // Checks left, right, top, then bottom and takes the first non-zero inset, so only one
            // edge is ever reported.
            if (cutout.getSafeInsetLeft() > 0) {
                return new Rect(0, 0, cutout.getSafeInsetLeft(), height);
            }
            if (cutout.getSafeInsetRight() > 0) {
                // For example, a width of 2400 and a right inset of 100 give the strip from x 2300
                // to 2400 at full height.
                return new Rect(width - cutout.getSafeInsetRight(), 0, width, height);
            }
            if (cutout.getSafeInsetTop() > 0) {
                return new Rect(0, 0, width, cutout.getSafeInsetTop());
            }
            if (cutout.getSafeInsetBottom() > 0) {
                return new Rect(0, height - cutout.getSafeInsetBottom(), width, height);
            }
            // No inset on any edge gives an empty rectangle, which reads as no notch.
            return new Rect();
        }
    };

    public static NotchProvider getAlignedProvider() {
        return ALIGNED;
    }

    public static NotchProvider getSecondaryProvider() {
        return SECONDARY;
    }
}
