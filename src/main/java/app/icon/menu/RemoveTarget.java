/*
 * A view that switches between focus and normal styles and reports whether another view's
 * on-screen rectangle overlaps its icon. setFocused swaps the icon drawable and label color only
 * when the state actually changes. getScreenBounds and overlaps share the location array and the
 * bounds Rect, so each call overwrites the values from the previous one, and the order of reads
 * inside overlaps matters.
 */
package app.icon.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.res.ResourceIdUtil;

public class RemoveTarget extends RelativeLayout {
    public ImageView icon;
    public TextView label;
    public boolean focused = false;
    /**
     * The same Rect is returned by every getScreenBounds call and is overwritten each time.
     */
    public Rect bounds = new Rect();
    public int[] location = new int[2];
    @ColorInt
    public int focusTextColor, normalTextColor;
    public boolean highlighted;

    public RemoveTarget(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceIdUtil.getLayoutId("com_tencent_ysdk_icon_floatmenu_bg"), this);
        icon = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_icon_movetoremove_icon"));
        label = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_icon_close_text"));
        focusTextColor = Color.parseColor("#FFFFFF");
        normalTextColor = Color.parseColor("#A6FFFFFF");
    }

    /**
     * Uses the icon's measured size, so the result is meaningful only after layout. For example,
     * an icon at (100, 200) measuring 48x48 gives (100, 200, 148, 248).
     */
    public Rect getScreenBounds() {
        icon.getLocationOnScreen(location);
        bounds.left = location[0];
        bounds.top = location[1];
        bounds.right = bounds.left + icon.getMeasuredWidth();
        bounds.bottom = bounds.top + icon.getMeasuredHeight();
        return bounds;
    }

    public void setFocused(boolean focused) {
        if (focused) {
            // Repeated calls with the same state do nothing, which avoids reloading the resource.
            if (!this.focused) {
                icon.setImageResource(ResourceIdUtil.getDrawableId("com_tencent_ysdk_icon_remove_focus"));
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                // Setting the same params again requests a new layout pass for the icon.
                icon.setLayoutParams(layoutParams);
                label.setTextColor(focusTextColor);
                this.focused = true;
            }
        } else {
            if (this.focused) {
                this.focused = false;
                icon.setImageResource(ResourceIdUtil.getDrawableId("com_tencent_ysdk_icon_remove"));
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                icon.setLayoutParams(layoutParams);
                label.setTextColor(normalTextColor);
            }
        }
    }

    public boolean overlaps(View view) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // The shared location array is filled here, and x and y are copied before getScreenBounds
        // overwrites it.
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Rect.intersects is strict, so views that only touch along an edge do not count as
        // overlapping.
        return getScreenBounds().intersects(x, y, x + width, y + height);
    }
}
