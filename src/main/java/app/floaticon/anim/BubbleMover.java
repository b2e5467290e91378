package app.floaticon.anim;

import android.view.View;

/**
 * Moves a bubble onto a screen edge.
 */
public interface BubbleMover {

    /**
     * direction uses the side values of Bubble.getSide.
     */
    void moveToEdge(int direction, Bubble bubble);

    void bindView(View view);

    void cancel();
}
