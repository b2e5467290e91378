/*
 * Plays a short peek animation for a window bubble: it slides in from an edge while fading up to
 * full opacity, pauses, then slides back while fading to 0.35. play picks start and end
 * coordinates for direction 1 (right), 0 (left), 3 (bottom) or 2 (top). buildAnimation then chains
 * the three steps, moving the window through the shared layoutParams and WindowManager. Only one
 * run is kept: play cancels the previous set before starting a new one.
 */
package app.sdk.core.internal.module.ui.floating.icon.bubble.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import app.floaticon.anim.Bubble;
import app.floaticon.anim.BubbleAnimator;
import app.floaticon.anim.BubblePositioner;

import app.sdk.core.internal.common.anim.AnimatorUtils;
import app.sdk.core.internal.common.display.DensityUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class SlideBubbleAnimator implements BubbleAnimator {

    public WindowManager.LayoutParams layoutParams;

    public WindowManager windowManager;

    public BubblePositioner positioner;

    public AnimatorSet runningAnimator;

    /**
     * Reused scratch point for the left-edge case, so the positioner never edits layoutParams
     * directly.
     */
    public Point pendingPoint = new Point();

    /**
     * 8 dp in pixels: the gap from the edge at the peak of the slide.
     */
    public int margin;

    /**
     * The screen size is read once here; the right and bottom cases use it for the life of this
     * object.
     */
    public final int screenWidth;

    public final int screenHeight;

    public SlideBubbleAnimator(WindowManager.LayoutParams layoutParams, WindowManager windowManager, BubblePositioner positioner) {
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
        this.positioner = positioner;
        margin = DensityUtils.dpToPx(YsdkCore.getInstance().getResourceContext(), 8.0F);
        screenWidth = DensityUtils.getScreenWidth(YsdkCore.getInstance().getActivity());
        screenHeight = DensityUtils.getScreenHeight(YsdkCore.getInstance().getActivity());
    }

    @Override
    public void play(int direction, Bubble bubble) {
        int start;
        int end;
        // A running slide is stopped and cleared first, so an unknown direction leaves nothing
        // running and cancel has nothing to stop.
        cancel();
        runningAnimator = null;
        // 按停靠方向计算滑入的起止位置
        switch (direction) {
            case 1:
                // Right edge: the start leaves half the bubble off screen, and the end pulls it
                // fully in plus the margin. With screen width 1080, width 120 and margin 24, it
                // slides from 1020 to 876.
                start = screenWidth - bubble.getBubbleWidth() / 2;
                end = start - bubble.getBubbleWidth() / 2 - margin;
                runningAnimator = buildAnimation(start, end, true, bubble.getView());
                break;
            case 0:
                // Left edge starts where the window is now and ends at the positioner-adjusted x
                // plus the margin. A negative x is clamped to 0 first, so an adjusted -40 ends at
                // 24.
                start = layoutParams.x;
                pendingPoint.x = layoutParams.x;
                pendingPoint.y = layoutParams.y;
                if (positioner != null) {
                    positioner.adjustPoint(bubble.getView(), pendingPoint);
                }
                if (pendingPoint.x < 0) {
                    pendingPoint.x = 0;
                }
                end = pendingPoint.x + margin;
                runningAnimator = buildAnimation(start, end, true, bubble.getView());
                break;
            case 3:
                // Bottom edge mirrors the right edge on y, using the bubble height.
                start = screenHeight - bubble.getBubbleHeight() / 2;
                end = start - bubble.getBubbleHeight() / 2 - margin;
                runningAnimator = buildAnimation(start, end, false, bubble.getView());
                break;
            case 2:
                // Top edge starts at the current y and ends the margin below the top.
                start = layoutParams.y;
                end = margin;
                runningAnimator = buildAnimation(start, end, false, bubble.getView());
                break;
        }
        // Still null when the direction is not 0 to 3, so nothing starts.
        if (runningAnimator != null) {
            runningAnimator.start();
        }
    }

    @Override
    public void cancel() {
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
    }

    //一个控件动画 hang住一下和消失
    public final AnimatorSet buildAnimation(final int start, final int end, final boolean isHorizontal, final View view) {

        // 1. 展现动画: 将气泡移动到目标位置 & 提高透明度到1
        Animator showAnimator = AnimatorUtils.createTranslation(view, this.layoutParams, this.windowManager, isHorizontal, start, end);
        Animator alphaUp = AnimatorUtils.createAlpha(view, 0F, 1F);
        AnimatorSet startAnimatorSet = new AnimatorSet();
        // Each inner set's duration covers both of its animations, and the pause has its own 500
        // ms, so a whole run lasts 300 + 500 + 300 = 1100 ms.
        startAnimatorSet.setDuration(300);
        startAnimatorSet.playTogether(
                showAnimator,
                alphaUp
        );

        // 2：停留
        Animator padding = AnimatorUtils.createDelay(500);

        // 3, 隐藏动画: 将气泡移回起始位置 & 降低透明度到0.35
        Animator endTranslate = AnimatorUtils.createTranslation(view, this.layoutParams, this.windowManager, isHorizontal, end, start);
        Animator alphaDown = AnimatorUtils.createAlpha(view, 1F, 0.35F);
        AnimatorSet endAnimatorSet = new AnimatorSet();
        endAnimatorSet.setDuration(300);
        endAnimatorSet.playTogether(
                endTranslate,
                alphaDown
        );

        // 4. 组合起来,顺序执行
        AnimatorSet animatorSet = new AnimatorSet();
        // In this sequence, the return slide starts from end only after the pause, and the final
        // alpha of 0.35 stays in place afterwards.
        animatorSet.playSequentially(startAnimatorSet, padding, endAnimatorSet);
        // Returned unstarted; play starts it.
        return animatorSet;
    }
}
