package app.floaticon.anim;

/**
 * Expands a bubble into a panel that shows a message, and collapses it back.
 */
public interface BubbleController {

    void show(Bubble bubble, String message);

    boolean isAnimating();

    void hide(Bubble bubble);

    void setListener(BubbleListener listener);

    void resetSize(Bubble bubble);

    /**
     * Told each step of the expand and collapse animations.
     */
    interface BubbleListener {

        /**
         * The expand animation starts.
         */
        void resume();

        /**
         * The panel width animation starts.
         */
        void collapse();

        /**
         * The panel width changed.
         */
        void setContentWidth(int width);

        /**
         * The expand animation ended.
         */
        void expand();

        /**
         * The collapse animation starts shrinking the window.
         */
        void markHidden();

        /**
         * The collapse animation ended.
         */
        void onHidden();
    }
}
