package app.icon.interceptor;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * 浮标view位置拦截器
 */
public interface IconViewInterceptor {

    // 处理位置
    boolean intercept(View target, Point location, boolean isMoving);

    // 边界值
    Rect getBounds();
}
