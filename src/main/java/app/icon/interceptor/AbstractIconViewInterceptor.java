/*
 * Keeps a floating icon view clear of the display notch by clamping its proposed top-left position
 * in place and recording the area it may use. intercept gets the notch from the subclass's
 * provider. adjustByOrientation then sends landscape to adjustHorizontal and portrait to
 * adjustVertical. Both rewrite bounds and take either the notch-aware path or the symmetric clampX
 * and clampY. The notch-aware path runs only when shouldAdjustForNotch returns true and the icon
 * is not being dragged. bounds is one shared mutable rectangle, overwritten on each pass that
 * reaches adjustByOrientation and handed out by getBounds.
 */
package app.icon.interceptor;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import app.base.common.OrientationUtil;
import app.sdk.core.internal.common.display.DensityUtils;
import app.floaticon.anim.Bubble;
import sdk.base.lib.core.common.log.Logger2;
import app.notch.NotchProvider;
import app.notch.NotchResult;

import com.tencent.ysdk.shell.framework.YsdkCore;

public abstract class AbstractIconViewInterceptor implements IconViewInterceptor {

    private static final String TAG = "AbstractIconViewInterceptor";

    /**
     * Holds the allowed area from the latest landscape or portrait pass. It is left unchanged when
     * intercept returns early or the orientation is neither, so a reader may get the previous
     * value.
     */
    public Rect bounds = new Rect();

    public YsdkCore context;

    public AbstractIconViewInterceptor(@NonNull YsdkCore context) {
        this.context = context;
    }

    public abstract NotchProvider getNotchInfo();

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public boolean intercept(View target, Point tagLocation, boolean isMoving) {
        NotchProvider iNotch = getNotchInfo();
        if (iNotch == null) {
            Logger2.debug(TAG, "iNotch null");
            return false;
        }
        // The notch is resolved before the target and location checks, so a missing notch returns
        // false even when both arguments are valid. False means the location was not touched.
        NotchResult result = iNotch.getNotchResult(context.getContext());
        if (!result.hasNotch()) {
            return false;
        }
        if (target == null) {
            Logger2.debug(TAG, "target null");
            return false;
        }

        if (tagLocation == null) {
            Logger2.debug(TAG, "location null");
            return false;
        }

        int ori = OrientationUtil.getOrientation(context.getContext());

        adjustByOrientation(target, ori, result, tagLocation, isMoving);
        // True only means a notch exists. For orientations other than landscape and portrait
        // nothing is clamped, yet true is still returned.
        return true;
    }

    public final void adjustByOrientation(View target, int ori, NotchResult notch, Point tagLocation,
            boolean isMoving) {
        Rect r = notch.getNotchRect();
        int width = DensityUtils.getScreenWidth(context.getContext());
        int height = DensityUtils.getScreenHeight(context.getContext());
        Logger2.debug(TAG, "ori = " + ori);
        // 横屏判断
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            adjustHorizontal(width, height, r, target, tagLocation, isMoving);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            adjustVertical(width, height, r, target, tagLocation, isMoving);
        }
    }

    /**
     * 初始化数据边界
     *
     * @param width 宽
     */
    public final void adjustHorizontal(int width, int height, Rect r, View target, Point tagLocation,
            boolean isMoving) {
        // In landscape rw is the notch width, and bounds lose that much width. Example: a
        // 2400x1080 screen with a 100-wide notch gives bounds (0,0,2300,1080).
        int rw = r.right - r.left;
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width - rw;
        bounds.bottom = height;

        // 是否处理刘海
        if (shouldAdjustForNotch() && !isMoving) {
            // A notch rect starting at x=0 is treated as lying on the left edge; any other left
            // value is handled as a notch on the far side.
            if (r.left == 0) {
                clampLeftX(width, r, target, tagLocation, rw);
            } else {
                snapToNotchX(r, target, tagLocation);
            }
        } else {
            // While dragging, or for a subclass that keeps shouldAdjustForNotch false, rw is
            // reserved on both sides wherever the notch is.
            clampX(width, target, tagLocation, rw);
        }
    }

    public final void clampLeftX(int width, Rect r, View target, Point tagLocation, int rw) {
        // The icon is pushed past the notch only when it overlaps the notch rows. Outside those
        // rows only the right edge is enforced.
        if (isInRangeY(tagLocation, r, target)) {
            // 大于刘海的最大值
            if (tagLocation.x < rw) {
                tagLocation.x = rw;
            } else if (tagLocation.x > width - target.getWidth()) {
                tagLocation.x = width - target.getWidth();
            }
        } else {
            if (tagLocation.x > width - target.getWidth()) {
                tagLocation.x = width - target.getWidth();
            }
        }
    }

    public final void clampX(int width, View target, Point tagLocation, int rw) {
        Logger2.debug(TAG, "modifyLocationX width = " + rw);
        // Example: width 2400, rw 100 and an icon 150 wide give x limits of 100 and 2150, so x=40
        // becomes 100 and x=2300 becomes 2150.
        if (tagLocation.x <= rw) {
            tagLocation.x = rw;
        } else if (tagLocation.x > width - rw - target.getWidth()) {
            tagLocation.x = width - rw - target.getWidth();
        }
    }

    public final void snapToNotchX(Rect r, View target, Point tagLocation) {
        if (isInRangeY(tagLocation, r, target)) {
            // 不能进入刘海区域
            if (tagLocation.x > r.left - target.getWidth()) {
                // The icon's right edge stops at the notch's left edge: r.left 2300 and an icon
                // width of 150 cap x at 2150. The screen's left edge caps x at 0.
                tagLocation.x = r.left - target.getWidth();
            } else if (tagLocation.x <= 0) {
                tagLocation.x = 0;
            }
        } else {
            if (tagLocation.x <= 0) {
                tagLocation.x = 0;
            }
        }
    }

    /**
     * 初始化数据边界
     *
     * @param width 宽
     */
    public final void adjustVertical(int width, int height, Rect r, View target, Point tagLocation,
            boolean isMoving) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width;
        // In portrait rw holds the notch height, and only the bottom of bounds is reduced by it.
        int rw = r.bottom - r.top;
        bounds.bottom = height - rw;

        // 是否处理刘海
        if (shouldAdjustForNotch() && !isMoving) {
            // An icon overlapping the notch columns is kept below rw; otherwise only the bottom
            // edge is enforced, so it may sit level with the notch beside it.
            if (isInRangeX(tagLocation, r, target)) {
                clampY(height, target, tagLocation, rw);
            } else {
                if (tagLocation.y > height - target.getHeight()) {
                    tagLocation.y = height - target.getHeight();
                }
            }
        } else {
            clampY(height, target, tagLocation, rw);
        }
    }

    /**
     * rw is reserved at the top only; the lower limit has no rw margin. Example: height 2400, rw
     * 80 and an icon 150 high turn y=10 into 80 and y=2300 into 2250.
     */
    public final void clampY(int height, View target, Point tagLocation, int rw) {
        if (tagLocation.y <= rw) {
            tagLocation.y = rw;
        } else {
            if (tagLocation.y > height - target.getHeight()) {
                tagLocation.y = height - target.getHeight();
            }
        }
    }

    public final boolean isInRangeY(Point tagLocation, Rect r, View target) {
        int th = target.getMeasuredHeight();
        if (target instanceof Bubble) {
            th = ((Bubble) target).getBubbleHeight();
        }
        // Bubble views report their own height in place of the measured one. The open interval
        // counts any vertical overlap: with r.top 0, r.bottom 80 and a 120-high icon, y from -119
        // to 79 overlaps.
        return tagLocation.y > r.top - th
                && tagLocation.y < r.bottom;
    }

    public final boolean isInRangeX(Point tagLocation, Rect r, View target) {
        int tw = target.getMeasuredWidth();
        if (target instanceof Bubble) {
            tw = ((Bubble) target).getBubbleWidth();
        }
        return tagLocation.x > r.left - tw
                && tagLocation.x < r.right;
    }

    /**
     * The base returns false, so a subclass that does not override this method gets the symmetric
     * clampX and clampY paths.
     */
    public boolean shouldAdjustForNotch() {
        return false;
    }
}
