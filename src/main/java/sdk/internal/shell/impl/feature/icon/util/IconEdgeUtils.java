package sdk.internal.shell.impl.feature.icon.util;

import android.graphics.Rect;
import android.view.View;

/**
 * Picks the screen edge a floating icon snaps to.
 */
public class IconEdgeUtils {

    /**
     * The edge nearest to the icon's centre: 0 left, 1 right, 2 top, 3 bottom. A tie goes to the
     * first in that order.
     */
    public static int computeEdge(View view, int x, int y, Rect bounds) {
        int centerX = x + view.getWidth() / 2;
        int centerY = y + view.getHeight() / 2;
        int[] distances = {
                centerX - bounds.left,
                bounds.right - centerX,
                centerY - bounds.top,
                bounds.bottom - centerY
        };
        int edge = 0;
        for (int i = 1; i < distances.length; i++) {
            if (distances[i] < distances[edge]) {
                edge = i;
            }
        }
        return edge;
    }
}
