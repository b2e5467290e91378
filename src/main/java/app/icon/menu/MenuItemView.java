/*
 * Inflates one menu tab layout into this view, choosing the landscape or portrait layout by
 * horizontalMode, and keeps references to its tab container, icon, label and red point children.
 * MenuItem.applyView reads these fields, so initViews has to run after inflation, as the
 * constructor does.
 */
package app.icon.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ResourceIdUtil;

public class MenuItemView extends RelativeLayout {
    public ImageView icon;
    public TextView label;
    public RelativeLayout tabLayout;
    public View redPoint;

    public MenuItemView(Context context, boolean horizontalMode) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        String layout = horizontalMode ? "com_tencent_ysdk_icon_item_view_landscape" : "com_tencent_ysdk_icon_item_view_portrait";
        // Inflating with this view as root attaches the layout's children directly, so
        // findViewById in initViews can find them.
        inflater.inflate(ResourceIdUtil.getLayoutId(layout), this);
        initViews();
    }

    public final void initViews() {
        tabLayout = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_float_window_tab_layout"));
        icon = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_icon_item_icon"));
        label = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_icon_item_word"));
        redPoint = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_icon_item_red_point"));
    }

    public RelativeLayout getTabLayout() {
        return tabLayout;
    }
}
