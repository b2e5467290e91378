/*
 * Holds the floating-icon menu settings in one shared instance that getInstance creates on first
 * use. applyConfig copies display settings from a server menu response into the fields. The item
 * list and the visible and enabled flags are assigned separately through setters. hasRedPoint
 * combines the response-level red point flag with a check of each item against the exposure
 * tracker, so it reflects both the server flag and local exposure state.
 */
package app.icon.menu;

import sdk.internal.shell.impl.feature.icon.window.ExposureTracker;
import app.icon.menu2.IconMenuResponse;

import java.util.List;

/**
 * 菜单配置类
 */
public class MenuConfig {
    public boolean visible;    // 该配置是否可见
    public boolean enabled;
    public String title;
    public List<MenuItem> items;
    public boolean darkMode;
    public boolean showMenu;
    public boolean hasNew;
    public String buffLevelPicUrl;
    public String backgroundColor;
    public String backgroundPicUrl;
    public int itemWidth;
    public int itemHeight;
    public int menuType;
    public String requestParam = "";

    /**
     * Created on the first getInstance call and reused afterwards; because the field is public, it
     * can also be replaced directly.
     */
    public static MenuConfig instance;

    /**
     * Defaults before any response is applied: hidden, enabled, dark mode, not preloaded, no red
     * point, empty strings and zero sizes.
     */
    public MenuConfig() {
        visible = false;
        enabled = true;
        darkMode = true;
        showMenu = false;
        hasNew = false;
        buffLevelPicUrl = "";
        backgroundColor = "";
        backgroundPicUrl = "";
        itemWidth = 0;
        itemHeight = 0;
        menuType = 0;
    }

    public static MenuConfig getInstance() {
        if (instance == null) {
            instance = new MenuConfig();
        }
        return instance;
    }

    /**
     * Overwrites every display field from the response but leaves items, title, visible and
     * enabled untouched.
     */
    public void applyConfig(IconMenuResponse iconMenuResponse) {
        // Dark mode is on only when the dark mode flag equals 1.
        darkMode = iconMenuResponse.getMenuDarkMode() == 1;
        // Only a preload value of 1 shows the menu. Any other value hides it, and the same 1-only
        // rule holds for the red point flag.
        showMenu = (iconMenuResponse.getMenuPreload() == 1);
        hasNew = (iconMenuResponse.getRedPointIcon() == 1);
        buffLevelPicUrl = iconMenuResponse.getBuffLevelPicUrl();
        backgroundColor = iconMenuResponse.getBackgroundColor();
        backgroundPicUrl = iconMenuResponse.getBackgroundPicUrl();
        itemWidth = iconMenuResponse.getIconHeight();
        itemHeight = iconMenuResponse.getIconWidth();
        // menuType takes the response's icon picture source value.
        menuType = iconMenuResponse.getIconPicSource();
        // Replaces the empty default with the response's menu tag, which getRequestParam later
        // returns.
        requestParam = iconMenuResponse.menuTag;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setIndex(int index) {
    }

    public boolean isVisible() {
        return visible;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getMenuType() {
        return menuType;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundPicUrl() {
        return backgroundPicUrl;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowMenu() {
        return showMenu;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public String getBuffLevelPicUrl() {
        return buffLevelPicUrl;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    public void setShowTips(boolean showTips) {
    }

    /**
     * 判断是否有要展示的红点
     */
    public boolean hasRedPoint() {
        // The response-level flag decides the result without looking at the items.
        if (hasNew) {
            return true;
        }

        // A null item list leaves only the flag. Otherwise the first item that the tracker flags,
        // judged by its id and last timestamp, returns true.
        if (getItems() != null) {
            for (MenuItem menuItem : items) {
                if (ExposureTracker.needShowRedPoint(menuItem.getId(), menuItem.getLastTs())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }
}
