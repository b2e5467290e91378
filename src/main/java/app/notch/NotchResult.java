package app.notch;

import android.graphics.Rect;

/**
 * Whether the screen has a notch (display cutout) and where it is, in screen pixels.
 */
public class NotchResult {

    private final Rect notchRect;

    public NotchResult(Rect notchRect) {
        this.notchRect = notchRect;
    }

    public boolean hasNotch() {
        // An empty rect counts as no notch, the same as null.
        return notchRect != null && !notchRect.isEmpty();
    }

    public Rect getNotchRect() {
        // This never returns null; with no notch it gives an empty Rect.
        return notchRect == null ? new Rect() : notchRect;
    }
}
