package app.floaticon.anim;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A floating bubble shown in its own window: the icon, its size and side, and the helpers that
 * move and animate it.
 */
public interface Bubble {

    View getView();

    View getIconView();

    int getWidth();

    int getHeight();

    int getBubbleWidth();

    int getBubbleHeight();

    /**
     * 0 reset, 1 shown or expanded, 2 collapsed, 3 hidden.
     */
    int getState();

    /**
     * The screen edge the bubble rests on: 0 left, 1 right, 2 top, 3 bottom.
     */
    int getSide();

    void setMode(int side);

    BubblePositioner getPositioner();

    void setAnimator(BubbleAnimator animator);

    void setMover(BubbleMover mover);

    /**
     * Called with false when a drag ends, so the bubble snaps to its side.
     */
    void bindBubble(boolean dragging, Bubble bubble);

    void setIcon(Bitmap icon);

    /**
     * Shows or clears the red point.
     */
    void setActive(boolean active);

    void onAttached();

    void onDetached();

    void relayout();

    void refresh();

    void release();

    void pause();

    void reset();

    void hide();
}
