/*
 * Holds the floating-icon menu settings and the displayable menu items parsed from the menu
 * request's reply. parseBody reads the base status. Only when ret is 0 does parseData descend into
 * data.static and call parseStaticInfo. Fields keep their declared defaults when a key is missing,
 * ret is non-zero, or parsing throws. Exceptions inside parseData and parseStaticInfo are caught
 * and logged.
 */
package app.icon.menu2;

import android.text.TextUtils;

import app.icon.menu.MenuItem;
import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Desc 获取浮标按钮信息的接口响应
 */
public class IconMenuResponse extends BaseResponse {

    public String menuTag = "";
    public String menuMsgUrl = "";
    public String yybPicUrl = "";
    /**
     * Raw list of MenuItem entries. parseStaticInfo appends to it without clearing it, so parsing
     * twice into one instance repeats items.
     */
    public List menuItems = new ArrayList();
    public int menuPreload = 0;
    public String buffLevelPicUrl = "";
    public String backgroundColor = "";
    public String backgroundPicUrl = "";
    public int iconHeight = 0;
    public int iconWidth = 0;
    public int iconPicSource = 0;
    public int menuDarkMode = 1;
    public int redPointIcon = 0;
    public int reserved = 0;
    public boolean parsed = false;
    public boolean iconCanBeShowed = false;

    public int getIconPicSource() {
        return iconPicSource;
    }

    public int getRedPointIcon() {
        return redPointIcon;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundPicUrl() {
        return backgroundPicUrl;
    }

    public String getBuffLevelPicUrl() {
        return buffLevelPicUrl;
    }

    public int getMenuDarkMode() {
        return menuDarkMode;
    }

    public int getMenuPreload() {
        return menuPreload;
    }

    /**
     * No menu field is read unless icon_can_be_showed is above 0 and menu_list is present.
     */
    public final void parseStaticInfo(JSONObject jo_static) {
        try {
            JsonResponse jsonResponse = new JsonResponse(jo_static);
            if (jsonResponse.has("icon_can_be_showed")) {
                // A missing key leaves the current value, false on a new instance; zero or
                // negative values hide the icon.
                iconCanBeShowed = jsonResponse.getInt("icon_can_be_showed") > 0;
            }

            if (iconCanBeShowed) {
                if (jsonResponse.has("menu_list")) {
                    // menuTag is reset first, so an absent menu_tag yields an empty tag.
                    // menuMsgUrl and yybPicUrl keep their old values when absent.
                    menuTag = "";

                    if (jsonResponse.has("menu_tag")) {
                        menuTag = jsonResponse.getString("menu_tag");
                    }

                    if (jsonResponse.has("menu_msg_url")) {
                        menuMsgUrl = jsonResponse.getString("menu_msg_url");
                    }

                    if (jsonResponse.has("yyb_pic_url")) {
                        yybPicUrl = jsonResponse.getString("yyb_pic_url");
                    }

                    menuPreload = jsonResponse.optInt("menu_is_preload");
                    buffLevelPicUrl = jsonResponse.optString("menu_buff_level_pic_url");
                    backgroundColor = jsonResponse.optString("menu_background_color");
                    backgroundPicUrl = jsonResponse.optString("menu_background_pic_url");
                    iconHeight = jsonResponse.optInt("icon_size_height");
                    iconWidth = jsonResponse.optInt("icon_size_width");
                    iconPicSource = jsonResponse.optInt("icon_pic_source");
                    menuDarkMode = jsonResponse.optInt("menu_is_dark_mode", 1);
                    redPointIcon = jsonResponse.optInt("red_point_icon");

                    JSONArray jsonArray = jsonResponse.optJSONArray("menu_list");
                    // Every scalar field is set before this loop. A non-object entry, or a
                    // menu_list that is not an array, throws inside the loop, but those fields and
                    // any items already added are kept.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        if (obj != null) {
                            MenuItem menuItem = new MenuItem(obj);
                            // An item is kept only when its id, title, jump URL and picture URL
                            // are all non-empty and its show flag is set.
                            if (!TextUtils.isEmpty(menuItem.getUniqId()) && !TextUtils.isEmpty(
                                    menuItem.getTitle()) && !TextUtils.isEmpty(
                                    menuItem.getJumpUrl()) && !TextUtils.isEmpty(
                                    menuItem.getPicUrl()) && menuItem.getShowFlag()) {
                                menuItems.add(menuItem);
                            } else {
                                Logger2.info("item info is null or not set to not show:" + menuItem.toString());
                            }
                        }
                    }
                }
            } else {
                Logger2.info("iconCanBeShowed is false");
            }
        } catch (Exception e) {
            Logger2.error("parseResponseStaticInfo exception");
            e.printStackTrace();
        }
    }


    public final void parseData(JsonResponse data) {
        try {
            if (data.has("data")) {
                // A missing data key is logged as a warning, while a missing static key is passed
                // over without a log.
                JsonResponse json = new JsonResponse(data.getJSONObject("data"));
                if (json.has("static")) {
                    parseStaticInfo(json.optJSONObject("static"));
                }
            } else {
                Logger2.warn("YSDK ICON", data.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseBody(JsonResponse data) {
        // parseBase fills the inherited ret; any non-zero ret skips the menu data and only logs
        // the reply.
        super.parseBase(data);

        if (ret == 0) {
            parseData(data);
        } else {
            Logger2.warn("YSDK ICON", data.toString());
        }
    }
}
