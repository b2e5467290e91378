package sdk.internal.shell.impl.feature.icon.window.menu.bubble;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.base.common.OrientationUtil;
import app.floaticon.anim.BubblePositioner;
import app.icon.interceptor.AlignedIconViewInterceptor;
import app.icon.interceptor.IconViewInterceptor;
import app.icon.interceptor.SecondaryIconViewInterceptor;
import app.notch.NotchProviderFactory;
import app.notch.NotchResult;
import app.sdk.core.internal.common.display.DensityUtils;
import sdk.internal.shell.impl.feature.icon.util.IconEdgeUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Turns the icon's touches into a click, or a drag that moves its window and ends on the nearest
 * edge. With notch support the icon keeps off the notch on its side; without it, off the notch
 * strip on both sides.
 */
public class IconPositioner implements BubblePositioner {
    private final YsdkCore core;
    private final TouchListener listener;
    private IconViewInterceptor interceptor;
    private boolean notchSupport;
    private WindowManager.LayoutParams layoutParams;
    private float downRawX;
    private float downRawY;
    private int startX;
    private int startY;
    private boolean dragging;

    public IconPositioner(YsdkCore core, TouchListener listener) {
        this.core = core;
        this.listener = listener;
        setNotchSupport(false);
    }

    @Override
    public void setNotchSupport(boolean notchSupport) {
        this.notchSupport = notchSupport;
        interceptor = notchSupport ? new AlignedIconViewInterceptor(core) : new SecondaryIconViewInterceptor(core);
    }

    @Override
    public void adjustPoint(View view, Point point) {
        interceptor.intercept(view, point, dragging);
    }

    @Override
    public Rect getEdgeConfig() {
        Activity activity = core.getActivity();
        return new Rect(0, 0, DensityUtils.getScreenWidth(activity), DensityUtils.getScreenHeight(activity));
    }

    @Override
    public void attachLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * The room the menu leaves for a notch on its side: x in landscape, y in portrait.
     */
    @Override
    public void computeMenuPosition(View menu, Point point) {
        point.set(0, 0);
        if (!notchSupport) {
            return;
        }
        NotchResult notch = NotchProviderFactory.getAlignedProvider().getNotchResult(core.getActivity());
        if (!notch.hasNotch()) {
            return;
        }
        Rect rect = notch.getNotchRect();
        if (OrientationUtil.getOrientation(core.getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            point.x = rect.left == 0 ? rect.right : 0;
        } else {
            point.y = rect.top == 0 ? rect.bottom : 0;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (layoutParams == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = layoutParams.x;
                startY = layoutParams.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!dragging && (Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    dragging = true;
                    listener.onDragStart();
                }
                if (dragging) {
                    listener.onDragMove(startX + dx, startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    int edge = IconEdgeUtils.computeEdge(view, layoutParams.x, layoutParams.y, getEdgeConfig());
                    listener.onDragEnd(layoutParams.x, layoutParams.y, edge);
                } else {
                    listener.onClick(view);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
