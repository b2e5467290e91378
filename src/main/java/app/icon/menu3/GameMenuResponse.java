/*
 * Parses the game menu reply into a list of MenuItem objects. parseBody lets the base class read
 * the common result fields first, and only when ret is 0 does parseMenuList walk data.menu_list.
 * Each JSON object in that list goes to parseMenuItem, which fills a MenuItem and appends it to
 * menuItems. An exception anywhere in the walk ends it, leaving the items added so far in the
 * list.
 */
package app.icon.menu3;

import android.text.TextUtils;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;
import app.ysdk.shell.internal.module.icon.menu.MenuItem;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMenuResponse extends BaseResponse {

    /**
     * Filled in array order; stays empty when ret is non-zero, when data or menu_list is absent,
     * or when parsing fails before the first item.
     */
    public List menuItems = new ArrayList();

    @Override
    public void parseBody(JsonResponse response) {
        super.parseBase(response);
        if (this.ret == 0) {
            parseMenuList(response);
        } else {
            Logger2.warn("", response.toString());
        }
    }


    /**
     * Each field is copied only when its key is present, so absent keys leave MenuItem's own
     * defaults. A red_point value that is not a JSON object makes getJSONObject throw, and that
     * aborts the rest of the list in parseMenuList.
     */
    public final void parseMenuItem(JSONObject itemObject) throws JSONException {
        MenuItem menuItem = new MenuItem();
        if (itemObject.has("desc")) {
            menuItem.setDesc(itemObject.getString("desc"));
        }
        if (itemObject.has("")) {
            menuItem.setName(itemObject.getString(""));
        }
        if (itemObject.has("red_point")) {
            JSONObject redPointObject = itemObject.getJSONObject("red_point");
            if (redPointObject.has("has_red")) {
                // Any has_red above 0 counts as on, so 1 and 2 both turn the red point on; 0 or a
                // negative value leaves it off.
                menuItem.setHasRed(redPointObject.getInt("has_red") > 0);
            }
            // Text and last_ts are read only when the red point is on, and empty strings are
            // skipped, so the item keeps its default for them.
            if (menuItem.hasRed()) {
                if (redPointObject.has("")) {
                    String redPointText = redPointObject.getString("");
                    if (!TextUtils.isEmpty(redPointText)) {
                        menuItem.setRedPointText(redPointText);
                    }
                }
                if (redPointObject.has("last_ts")) {
                    String lastTs = redPointObject.getString("last_ts");
                    if (!TextUtils.isEmpty(lastTs)) {
                        menuItem.setLastTs(lastTs);
                    }
                }
            }
        }
        menuItems.add(menuItem);
    }

    public final void parseMenuList(JsonResponse response) {
        try {
            if (response.has("data")) {
                JsonResponse dataResponse = new JsonResponse(response.getJSONObject("data"));
                if (dataResponse.has("menu_list")) {
                    // menu_list is fetched as a string and parsed into a JSONArray here; text that
                    // is not a JSON array throws and is caught below.
                    JSONArray menuArray = new JSONArray(dataResponse.getString("menu_list"));
                    // The loop leaves only through the return once i reaches the array length, so
                    // an empty array returns at once with no items.
                    for (int i = 0; ; i++) {
                        if (i >= menuArray.length()) {
                            return;
                        }
                        JSONObject itemObject = menuArray.getJSONObject(i);
                        if (itemObject != null) {
                            parseMenuItem(itemObject);
                        }
                    }
                }
            } else {
                Logger2.warn("YSDK IMMERSIVE ICON", response.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
