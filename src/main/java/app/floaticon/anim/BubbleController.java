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
     * A tap on the bubble while it shows its message.
     */
    void onBubbleClick(Bubble bubble);

    /**
     * Stops a running expand or collapse where it is, telling the listener nothing.
     */
    void cancel();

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
