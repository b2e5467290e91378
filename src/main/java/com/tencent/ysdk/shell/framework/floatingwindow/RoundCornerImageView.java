/*
 * Draws the image inside a rounded rectangle whose corner radius is half the shorter side, rebuilt
 * on every draw.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to a circle (the menu's avatar).
 */
public class RoundCornerImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100x60 view the radius is 30, giving a pill shape; only a square view becomes a
        // circle.
        float radius = Math.min(getWidth(), getHeight()) / 2.0f;
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Clip before super draws, so the image lands inside the shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
