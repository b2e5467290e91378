/*
 * Drives a floating icon, whose window is placed and sized through WindowManager layout params,
 * between a small collapsed icon and a wider message panel. Expanding runs two animators one after
 * the other: the first moves and grows the window to a bubble-sized square at a spot chosen by
 * side and screen orientation, and the second widens the content to the panel width. Collapsing
 * runs the reverse: the first animator narrows the content, and the second shrinks the window back
 * to the position stored when the expansion started. Both directions share the layout params, the
 * stored anchor point, the busy flag and the listener, and both store their set in `running` so
 * that cancel() can stop it.
 */
package app.floaticon.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import app.bubble.view.BubbleView;
import app.base.common.OrientationUtil;
import app.sdk.core.internal.common.display.DensityUtils;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.utils.browser.ExternalBrowser;

/**
 * Sizes come from dp values converted once at construction, and the bubble's window is updated
 * from the shared layout params on every animation frame.
 */
public class IconBubbleAnimator implements BubbleController {
    /**
     * Shared, mutable window params of the bubble; every animator writes x, y, width and height
     * here and then pushes them with updateViewLayout.
     */
    public WindowManager.LayoutParams layoutParams;
    public int edgeMargin;
    public int bubbleSize;
    public int panelWidth;
    public int iconSize;
    public int iconSizeLarge;
    public int dotSize;
    /**
     * Window position captured when an expansion starts; collapsing animates back to it.
     */
    public Point anchorPoint = new Point();
    /**
     * True while an expand or collapse set runs; show() refuses to start while it is set.
     */
    public boolean animating = false;
    public BubbleListener listener;
    /**
     * The expand or collapse set last started; cancel() stops it.
     */
    public AnimatorSet running;

    /**
     * Converts each dp size to pixels with the SDK core's context. For example, at a density where
     * 1dp equals 1px, this gives a margin of 7, a bubble of 52, a panel of 139, an icon of 26, a
     * dot of 20 and a large icon of 44.
     */
    public IconBubbleAnimator(@NonNull WindowManager.LayoutParams lp) {
        layoutParams = lp;
        edgeMargin = DensityUtils.dpToPx(com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getContext(), 7.0F);
        bubbleSize = DensityUtils.dpToPx(com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getContext(), 52.0F);
        panelWidth = DensityUtils.dpToPx(com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getContext(), 139.0F);
        iconSize = DensityUtils.dpToPx(com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getContext(), 26.0F);
        dotSize = DensityUtils.dpToPx(com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getContext(), 20.0F);
        iconSizeLarge = DensityUtils.dpToPx(com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getContext(), 44.0F);
    }

    /**
     * The position animator runs to its end before the width animator starts. The listener sees
     * resume() first and expand() only after both have finished.
     */
    public final void startExpandAnimation(Bubble bubble) {
        int mode = bubble.getSide();
        int startX = layoutParams.x;
        int startY = layoutParams.y;
        // The current window width and height are passed as the starting size, so the move begins
        // from the collapsed dimensions.
        Animator positionAnimator = createPositionAnimator(bubble, mode, startX, startY, layoutParams.width, layoutParams.height);
        ValueAnimator sizeAnimator = createSizeAnimator(bubble, bubbleSize, panelWidth, true);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The anchor is recorded when the set starts, not when it is built, so a collapse
                // later returns to the position the window had at that moment.
                anchorPoint.x = startX;
                anchorPoint.y = startY;
                animating = true;
                if(listener != null){
                    listener.resume();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if(listener != null){
                    listener.expand();
                }
            }
        });
        set.playSequentially(positionAnimator, sizeAnimator);
        // Stored before start() so that cancel() can reach a set that is already running.
        running = set;
        set.start();
    }

    @Override
    public void show(Bubble bubble, String message) {
        // Only expands a view that is visible and attached to a parent, and only when nothing else
        // is animating; otherwise the call is silently ignored.
        if (!animating && bubble != null && bubble.getView() != null && bubble.getView().getVisibility() == View.VISIBLE && bubble.getView().getParent() != null) {
            if (bubble instanceof BubbleView) {
                ((BubbleView) bubble).setText(message);
            }
            startExpandAnimation(bubble);
        }
    }

    /**
     * Only a shown message (state 1) acts on a tap: its URL opens (action type 1) and the bubble
     * collapses back to the icon.
     */
    @Override
    public void onBubbleClick(Bubble bubble) {
        if (bubble.getState() != 1 || !(bubble instanceof BubbleView)) {
            return;
        }
        MsgItem.MsgAction action = ((BubbleView) bubble).msgItem.getMsgAction();
        if (action.getActionType() == 1) {
            ExternalBrowser.open(getActivity(), action.getUrl(), 2);
        }
        // Collapses whether or not a URL was opened.
        hide(bubble);
    }

    @Override
    public void cancel() {
        if (running != null) {
            // Listeners are removed first because cancelling an AnimatorSet also fires
            // onAnimationEnd, which would otherwise call expand() or onHidden() as if the
            // animation had finished.
            running.removeAllListeners();
            running.cancel();
            running = null;
        }
        animating = false;
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void hide(Bubble bubble) {
        collapse(bubble);
    }

    @Override
    public void setListener(BubbleListener listener) {
        this.listener = listener;
    }

    @Override
    public void resetSize(Bubble bubble) {
        // Puts the icon container and the icon at their collapsed sizes (large icon and dot), the
        // same values the collapse animation ends on.
        if (bubble.getIconView().getParent() instanceof ViewGroup) {
            ViewGroup.LayoutParams parentParams = ((ViewGroup) bubble.getIconView().getParent()).getLayoutParams();
            parentParams.width = iconSizeLarge;
            parentParams.height = iconSizeLarge;
        }
        ViewGroup.LayoutParams iconParams = bubble.getIconView().getLayoutParams();
        iconParams.width = dotSize;
        iconParams.height = dotSize;
    }

    /**
     * Animates by fraction only: the float range merely drives timing over 400 ms. Each frame
     * resizes the window from width×height to a bubble square, grows the container from the
     * large-icon size to the bubble size, and grows the icon from the dot size to the icon size.
     */
    public final Animator createPositionAnimator(final Bubble bubble, final int mode, final int x, final int y, final int width, final int height) {
        final Point start = new Point(x, y);
        // Turns `start` into the target point; until this call it holds the current position.
        computePosition(mode, bubble, start, width, height, DensityUtils.getScreenWidth(getActivity()));
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(width, bubbleSize);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator aniAnimator) {
                interpolateSize(bubble, aniAnimator, width, height, bubbleSize, bubbleSize, layoutParams);
                if (bubble.getIconView().getParent() instanceof View) {
                    View parentView = (View) bubble.getIconView().getParent();
                    interpolateViewSize(parentView, aniAnimator, iconSizeLarge, iconSizeLarge, bubbleSize, bubbleSize);
                }
                interpolateViewSize(bubble.getIconView(), aniAnimator, dotSize, dotSize, iconSize, iconSize);
                // The arguments are passed so that the window moves from the original (x, y)
                // toward the computed point: x + (target − x) × fraction.
                interpolatePosition(aniAnimator, start.x, start.y, mode, x, y, layoutParams);
                getWindowManager().updateViewLayout(bubble.getView(), layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Lets the bubble switch to its expanded layout before the first frame is drawn.
                bubble.relayout();
                bubble.refresh();
            }
        });
        valueAnimator.setDuration(400);
        return valueAnimator;
    }

    /**
     * Reports each integer width between start and end to the listener over 500 ms. With desk set,
     * the window is first widened to the full panel size so that the growing content has room.
     */
    public final ValueAnimator createSizeAnimator(final Bubble bubble, int start, int end, final boolean desk) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator aniAnimator) {
                int res = ((Integer) aniAnimator.getAnimatedValue()).intValue();
                if (listener != null) {
                    listener.setContentWidth(res);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Called at the start of this animator in both directions, including during
                // expansion.
                if(listener != null){
                    listener.collapse();
                }
                if (desk) {
                    layoutParams.width = panelWidth;
                    layoutParams.height = bubbleSize;
                    getWindowManager().updateViewLayout(bubble.getView(), layoutParams);
                }
            }
        });
        valueAnimator.setDuration(500);
        return valueAnimator;
    }

    /**
     * Chooses the expanded position when the screen is landscape. In mode 0 the positioner adjusts
     * the point, x is clamped to at least 0 and the margin is added. Mode 1 pins the panel to the
     * right edge. Modes 0 and 1 then centre the bubble vertically on the old height. Mode 2 sits
     * at the top margin, centred horizontally on the old width unless the panel would run past the
     * screen's right edge.
     */
    public final void computeAnchorPositionX(int mode, Bubble bubble, Point point, int width, int height, int screenWidth) {
        switch (mode) {
            case 0: {
                if (bubble.getPositioner() == null) {
                    // Without a positioner the point keeps the current position, so the move has
                    // no distance.
                    return;
                }

                bubble.getPositioner().adjustPoint(bubble.getView(), point);
                if (point.x < 0) {
                    point.x = 0;
                }
                point.x += edgeMargin;
                break;
            }
            case 1: {
                // For example, with a screen 1080 px wide, a margin of 7 and a panel of 139, x
                // becomes 1080 − 7 − 139 = 934.
                point.x = screenWidth - edgeMargin - panelWidth;
                break;
            }
            case 2: {
                if (point.x + panelWidth + edgeMargin > screenWidth) {
                    point.x = screenWidth - edgeMargin - panelWidth;
                    point.y = edgeMargin;
                    return;
                }
                // Compound assignment truncates the float sum back to int.
                point.x += width / 2.0f - bubbleSize / 2.0f;
                point.y = edgeMargin;
                return;
            }
            default:
                return;
        }
        // For example, with an old height of 44 and a bubble size of 52, y changes by 22 − 26 =
        // −4.
        point.y += height / 2.0f - bubbleSize / 2.0f;
    }

    /**
     * Plain linear blend, truncated toward zero. For example, going from 44 to 52 at fraction 0.5
     * gives 48.
     */
    public final void interpolateSize(Bubble bubble, ValueAnimator animator, int startWidth, int startHeight, int endWidth, int endHeight, WindowManager.LayoutParams params) {
        float deltaWidth = (endWidth - startWidth) * animator.getAnimatedFraction();
        float deltaHeight = (endHeight - startHeight) * animator.getAnimatedFraction();
        params.width = (int) (startWidth + deltaWidth);
        params.height = (int) (startHeight + deltaHeight);
    }

    /**
     * Every known mode, 0 to 2, uses the same linear move; any other mode leaves the params
     * untouched.
     */
    public final void interpolatePosition(ValueAnimator aniAnimator, int x, int y, int mode, int startX, int startY, WindowManager.LayoutParams params) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
                float deltaX = (x - startX) * aniAnimator.getAnimatedFraction();
                float deltaY = (y - startY) * aniAnimator.getAnimatedFraction();
                params.x = (int) (startX + deltaX);
                params.y = (int) (startY + deltaY);
                break;
        }
    }

    /**
     * Moves from (x, y) toward the stored anchor point, so the collapse returns to where the
     * expansion began.
     */
    public final void interpolateToAnchor(ValueAnimator aniAnimator, int x, int y, WindowManager.LayoutParams params) {
        float deltaX = (anchorPoint.x - x) * aniAnimator.getAnimatedFraction();
        float deltaY = (anchorPoint.y - y) * aniAnimator.getAnimatedFraction();
        params.x = (int) (x + deltaX);
        params.y = (int) (y + deltaY);
    }

    public final void interpolateViewSize(View view, ValueAnimator animator, int startWidth, int startHeight, int endWidth, int endHeight) {
        float deltaWidth = (endWidth - startWidth) * animator.getAnimatedFraction();
        float deltaHeight = (endHeight - startHeight) * animator.getAnimatedFraction();
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        viewParams.width = (int) (startWidth + deltaWidth);
        viewParams.height = (int) (startHeight + deltaHeight);
        Logger2.info("ShowIconBubbleAnimatorImpl", "width : " + viewParams.width + " , height : " + viewParams.height);
        // Reassigning the params requests a new layout of the view; changing the fields alone
        // would not.
        view.setLayoutParams(viewParams);
    }

    public final Activity getActivity() {
        return com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getActivity();
    }

    /**
     * Chooses the expanded position when the screen is portrait. Mode 0 puts x at the margin. Mode
     * 1 keeps x but pulls it left when the panel would overflow the right edge. Both then centre
     * the bubble vertically. Mode 2 lets the positioner adjust the point and then adds the margin
     * to y.
     */
    public final void computeAnchorPositionY(int mode, Bubble bubble, Point point, int width, int height, int screenWidth) {
        switch (mode) {
            case 0: {
                point.x = edgeMargin;
                break;
            }
            case 1: {
                if (point.x + panelWidth + edgeMargin > screenWidth) {
                    point.x = screenWidth - edgeMargin - panelWidth;
                }
                break;
            }
            case 2: {
                if (bubble.getPositioner() == null) {
                    return;
                }

                bubble.getPositioner().adjustPoint(bubble.getView(), point);
                point.y += edgeMargin;
                if (point.x + panelWidth + edgeMargin > screenWidth) {
                    point.x = screenWidth - edgeMargin - panelWidth;
                    return;
                }
                // Centres the bubble horizontally on the old width, for example (44 / 2 − 52 / 2)
                // = −4 px; no vertical centring follows in this mode.
                point.x += width / 2.0f - bubbleSize / 2.0f;
                return;
            }
            default:
                return;
        }

        point.y += height / 2.0f - bubbleSize / 2.0f;
    }

    /**
     * As with expansion, only the fraction matters; the int range just times the 400 ms run. Each
     * frame shrinks the icon to a dot, the container to the large-icon size and the window to a
     * large-icon square, while moving back to the anchor.
     */
    public final Animator createCollapseAnimator(final Bubble bubble) {
        // The start position is read when the animator is built, which is before the width
        // animator ahead of it in the set has run.
        final int startX = layoutParams.x;
        final int startY = layoutParams.y;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(bubbleSize, bubble.getBubbleWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator aniAnimator) {
                interpolateViewSize(bubble.getIconView(), aniAnimator, iconSize, iconSize, dotSize, dotSize);
                if (bubble.getIconView().getParent() instanceof View) {
                    View parentView = (View) bubble.getIconView().getParent();
                    interpolateViewSize(parentView, aniAnimator, bubbleSize, bubbleSize, iconSizeLarge, iconSizeLarge);
                }
                interpolateSize(bubble, aniAnimator, bubbleSize, bubbleSize, iconSizeLarge, iconSizeLarge, layoutParams);
                interpolateToAnchor(aniAnimator, startX, startY, layoutParams);
                getWindowManager().updateViewLayout(bubble.getView(), layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                // The window is first set to the full panel size so that the shrink begins from a
                // known size, and then the listener is told the bubble is hidden.
                layoutParams.width = panelWidth;
                layoutParams.height = bubbleSize;
                getWindowManager().updateViewLayout(bubble.getView(), layoutParams);
                if (listener != null) {
                    listener.markHidden();
                }
            }
        });
        valueAnimator.setDuration(400);
        return valueAnimator;
    }

    public final WindowManager getWindowManager() {
        return getActivity().getWindowManager();
    }

    /**
     * Any orientation other than portrait or landscape leaves the point unchanged, so the window
     * keeps its place.
     */
    public final void computePosition(int mode, Bubble bubble, Point point, int width, int height, int screenWidth) {
        int orientationCurrentActivity = OrientationUtil.getOrientation(getActivity());
        if (orientationCurrentActivity == Configuration.ORIENTATION_PORTRAIT) {
            computeAnchorPositionY(mode, bubble, point, width, height, screenWidth);
        } else if (orientationCurrentActivity == Configuration.ORIENTATION_LANDSCAPE) {
            computeAnchorPositionX(mode, bubble, point, width, height, screenWidth);
        }
    }

    public final void collapse(final Bubble bubble) {
        // The content first narrows from the panel width to the bubble size, and only then does
        // the window shrink and move.
        ValueAnimator valueAnimator = createSizeAnimator(bubble, panelWidth, bubbleSize, false);
        Animator animator = createCollapseAnimator(bubble);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.playSequentially(valueAnimator, animator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if(listener != null){
                    // The set fires collapse() here, and the size animator's own start
                    // listener fires it again.
                    listener.collapse();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onHidden() is reached only when the set ends without cancel(), since cancel()
                // removes this listener first.
                animating = false;
                if(listener != null){
                    listener.onHidden();
                }
            }
        });
        running = set;
        set.start();
    }
}
