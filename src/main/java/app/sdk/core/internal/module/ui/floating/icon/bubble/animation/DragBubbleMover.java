/*
 * Snaps a floating window bubble to a screen edge by animating its WindowManager layout params.
 * moveToEdge plays a fade from alpha 1 to 0.35 together with a slide of x or y toward the point
 * from computeTargetPoint. Direction 0 targets the left edge, 1 the right, 2 the top and 3 the
 * bottom, and the target leaves half the bubble past the edge once the optional positioner has
 * adjusted it. Each animation frame writes the new coordinate into the shared layoutParams and
 * pushes it with updateViewLayout. When the slide ends, the final position is saved under the
 * logged-in user's open id.
 */
package app.sdk.core.internal.module.ui.floating.icon.bubble.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.floaticon.anim.Bubble;
import app.floaticon.anim.BubbleMover;
import app.floaticon.anim.BubblePositioner;
import app.floaticon.anim.BubbleReporter;

import app.sdk.core.internal.common.display.DensityUtils;
import app.user.LoginManager;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class DragBubbleMover implements BubbleMover {

    /**
     * Optional; may move each target point before the half-size offset is added.
     */
    public BubblePositioner positioner;

    /**
     * Shared with the window: frames and the start listener write into it, and its x and y are
     * both where a slide starts and what gets saved.
     */
    public WindowManager.LayoutParams layoutParams;

    public WindowManager windowManager;

    /**
     * Replaced by each moveToEdge, so cancel stops only the most recent snap.
     */
    public AnimatorSet animatorSet;

    /**
     * Reused as the result of computeTargetPoint, so each call overwrites the previous target.
     */
    public Point point = new Point();

    /**
     * True from the start of a slide until its end callback.
     */
    public boolean dragging;

    public DragBubbleMover(BubblePositioner positioner, @NonNull WindowManager.LayoutParams layoutParams, @NonNull WindowManager windowManager) {
        this.positioner = positioner;
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
    }

    @Override
    public void moveToEdge(int direction, Bubble bubble) {
        animatorSet = new AnimatorSet();
        Animator fadeAnimator = createFadeAnimator(bubble.getView());
        // The target is fixed now from the current layoutParams, so later window moves do not
        // change where this slide stops.
        Animator snapAnimator = createSnapAnimator(bubble.getView(), direction);

        animatorSet.playTogether(fadeAnimator, snapAnimator);
        // A duration set on an AnimatorSet applies to each child, so the fade and the slide both
        // take 300 ms.
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    public final void applyPosition(int direction, View bubbleView, float position) {
        try {
            if (isHorizontal(direction)) {
                layoutParams.x = (int) position;
            } else {
                layoutParams.y = (int) position;
            }
            windowManager.updateViewLayout(bubbleView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Point computeTargetPoint(View bubbleView, int direction) {
        int screenWidth = DensityUtils.getScreenWidth(YsdkCore.getInstance().getActivity());
        int screenHeight = DensityUtils.getScreenHeight(YsdkCore.getInstance().getActivity());
        // The navigation bar height is kept as a gap only on the right edge.
        final int margin = DensityUtils.getNavigationBarHeight(YsdkCore.getInstance().getActivity());

        point.x = layoutParams.x;
        point.y = layoutParams.y;
        switch (direction) {
            // Left edge, also taken for any direction outside 1 to 3: x becomes 0, then after
            // adjustment minus half the measured width, e.g. width 120 gives -60.
            default:
                point.x = 0;
                notifyPositioner(bubbleView, point);
                point.x = (int) (point.x - bubbleView.getMeasuredWidth() / 2.0F);
                break;
            case 1:
                // Right edge: with screen width 1080, width 120 and gap 0, x is 960, and adding
                // half the width gives 1020.
                point.x = screenWidth - bubbleView.getWidth() - margin;
                notifyPositioner(bubbleView, point);
                point.x = (int) (point.x + bubbleView.getMeasuredWidth() / 2.0F);
                break;
            case 2:
                // Top and bottom work the same way on y with the measured height; with screen
                // height 1920 and height 120, the bottom gives 1800, then 1860.
                point.y = 0;
                notifyPositioner(bubbleView, point);
                point.y = (int) (point.y - bubbleView.getMeasuredHeight() / 2.0F);
                break;
            case 3:
                point.y = screenHeight - bubbleView.getMeasuredHeight();
                notifyPositioner(bubbleView, point);
                point.y = (int) (point.y + bubbleView.getMeasuredHeight() / 2.0F);
                break;
        }

        return point;
    }

    public final void notifyPositioner(View bubbleView, Point target) {
        if (positioner != null) {
            positioner.adjustPoint(bubbleView, target);
        }
    }

    public final boolean isHorizontal(int direction) {
        // 0 and 1 move x, and every other value moves y.
        return direction == 0 || direction == 1;
    }

    //关键api (view: alpha, 0.35)
    public final Animator createFadeAnimator(View bubbleView) {
        // Dims the bubble to 35% opacity while it snaps.
        return ObjectAnimator.ofFloat(bubbleView, View.ALPHA, 1, 0.35f);
    }

    public final Animator createSnapAnimator(final View bubbleView, final int direction) {
        final Point targetValue = computeTargetPoint(bubbleView, direction);
        ValueAnimator animator;
        if (isHorizontal(direction)) {
            animator = ValueAnimator.ofFloat(layoutParams.x, targetValue.x);
        } else {
            animator = ValueAnimator.ofFloat(layoutParams.y, targetValue.y);
        }
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dragging = true;
                // The flags are replaced, not added. FLAG_LAYOUT_NO_LIMITS lets the window extend
                // past the screen, so the half-off-edge target can be reached.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android animators also call onAnimationEnd after a cancel, so dragging is
                // cleared and the position saved either way.
                dragging = false;
                String openId = LoginManager.getInstance().getLoginRet().open_id;
                BubbleReporter.savePosition(openId, layoutParams.x, layoutParams.y);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                // Frames from an ofFloat animator give Float values; the check guards the cast.
                if (value instanceof Float) {
                    applyPosition(direction, bubbleView, (Float) value);
                }
            }
        });
        return animator;
    }

}
