package app.sdk.core.internal.common.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

/**
 * Small animators for views that live in their own window.
 */
public class AnimatorUtils {

    /**
     * Moves the window along x (horizontal) or y from one position to another.
     */
    public static Animator createTranslation(final View view, final WindowManager.LayoutParams layoutParams,
            final WindowManager windowManager, final boolean horizontal, int from, int to) {
        // Moves the window through its LayoutParams rather than the view, since a view added
        // through WindowManager is placed by their x and y. Only the chosen axis changes; the
        // duration is left to the caller.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (horizontal) {
                    layoutParams.x = value;
                } else {
                    layoutParams.y = value;
                }
                // The window may be gone before the animation ends.
                if (view.getParent() != null) {
                    windowManager.updateViewLayout(view, layoutParams);
                }
            }
        });
        return animator;
    }

    public static Animator createAlpha(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
    }

    /**
     * Does nothing for the given milliseconds; used as a pause inside a sequence.
     */
    public static Animator createDelay(int ms) {
        // A 0 to 1 animator that no one listens to: it only takes up ms inside a sequence.
        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(ms);
        return animator;
    }
}
