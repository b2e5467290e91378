package app.floaticon.anim;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns touches on a bubble into clicks and drags, keeps its points inside the screen (and clear
 * of a notch) and places the menu beside it.
 */
public interface BubblePositioner extends View.OnTouchListener {

    /**
     * point is changed in place.
     */
    void adjustPoint(View view, Point point);

    /**
     * The area the bubble may use, in window coordinates.
     */
    Rect getEdgeConfig();

    void setNotchSupport(boolean notchSupport);

    void attachLayoutParams(WindowManager.LayoutParams layoutParams);

    void computeMenuPosition(View menu, Point point);

    interface TouchListener {

        void onClick(View v);

        void onDragStart();

        void onDragMove(int x, int y);

        void onDragEnd(int x, int y, int edge);

        void onCancel();
    }
}
