package app.floaticon.anim;

/**
 * Plays a short animation of a bubble resting on the given side.
 */
public interface BubbleAnimator {

    /**
     * direction uses the side values of Bubble.getSide.
     */
    void play(int direction, Bubble bubble);

    void cancel();
}
