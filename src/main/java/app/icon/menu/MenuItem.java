/*
 * Models one floating menu entry parsed from JSON and draws it into a MenuItemView. The
 * constructor sets empty defaults and parses only when the object has uniq_id. Parse errors are
 * logged, and the defaults stay in place. applyView picks the icon, background and text color from
 * the active and dark mode flags. An icon that is not yet cached is downloaded on a background
 * executor, stored in darkBitmap or lightBitmap according to the active flag, and posted to the
 * ImageView on its UI thread. SimpleMenuItem turns a list of items into a compact JSON summary of
 * each item's source and title.
 */
package app.icon.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.executor.BackgroundExecutor;
import sdk.base.lib.core.common.log.Logger2;
import app.res.ResourceIdUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem {
    /**
     * id and lastTs stay null unless red_point has a positive has_red together with non-empty
     * values for them.
     */
    public String id;
    public String jumpUrl;
    public String picUrl;
    public String title;
    public String lastTs;
    public String uniqId;
    /**
     * Per-key red point values for H5; parseRedPointH5 replaces this object and clearRedPoints
     * zeroes keys in it.
     */
    public JSONObject redPointH5 = new JSONObject();
    public String clickPicUrl;
    public String lightPicUrl;
    public String lightClickPicUrl;
    public String darkPicUrl;
    public String darkClickPicUrl;
    public boolean newFlag;
    public boolean showFlag;

    /**
     * Cache keyed by the active flag rather than by theme: darkBitmap holds the active icon and
     * lightBitmap the inactive one, whichever URL each came from.
     */
    public Bitmap lightBitmap;
    public Bitmap darkBitmap;
    public int picUrlSource;
    public int redPointAndroid;
    public String tag;

    public MenuItem(JSONObject jsonObject) {
        jumpUrl = "";
        picUrl = "";
        title = "";
        uniqId = "";
        clickPicUrl = "";
        lightPicUrl = "";
        lightClickPicUrl = "";
        darkPicUrl = "";
        darkClickPicUrl = "";
        newFlag = false;
        showFlag = false;
        lightBitmap = null;
        darkBitmap = null;
        picUrlSource = 0;
        redPointAndroid = 0;
        tag = "";
        // Without uniq_id, every other field keeps its default value.
        if (!jsonObject.has("uniq_id")) {
            Logger2.info("mUniqId is not exist");
            return;
        }

        try {
            // If parsing fails partway, the fields set before the failure keep their parsed
            // values.
            parseFields(jsonObject);
        } catch (Exception e) {
            Logger2.error("MenuItem", e);
        }
    }

    public boolean getShowFlag() {
        return showFlag;
    }

    public JSONObject getRedPointH5() {
        return redPointH5;
    }

    public String getUniqId() {
        return uniqId;
    }

    public void setRedPointAndroid(int redPointAndroid) {
        this.redPointAndroid = redPointAndroid;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    /**
     * Sets each listed key to 0 only if present.
     */
    public void clearRedPoints(String[] forums) {
        // Keys missing from redPointH5 are skipped, so no new keys are added.
        for (String key : forums) {
            if (redPointH5.has(key)) {
                try {
                    redPointH5.put(key, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getPicUrlSource() {
        return picUrlSource;
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "mJumpUrl='" + jumpUrl + '\'' +
                ", mPicUrl='" + picUrl + '\'' +
                ", mTitle='" + title + '\'' +
                ", mUniqId='" + uniqId + '\'' +
                ", isNew=" + newFlag +
                ", isShow=" + showFlag +
                '}';
    }

    public boolean isRedPointAndroid() {
        return (redPointAndroid == 1);
    }

    public int getRedPointVisibility() {
        // Only 1 shows the red point; any other value, including the default 0, hides it.
        return (redPointAndroid == 1) ? View.VISIBLE : View.GONE;
    }

    public String getTag() {
        return tag;
    }

    public void applyView(MenuItemView menuItemView, boolean active, boolean darkMode) {
        applyIcon(menuItemView.icon, active, darkMode);
        applyBackground(menuItemView.getTabLayout(), active);
        applyTextColor(menuItemView.label, active, darkMode);
    }

    public final void applyIcon(ImageView imageView, boolean active, boolean darkMode) {
        Bitmap bitmap = null;
        // The cache slot depends only on active, so a cached bitmap is reused even after darkMode
        // changes.
        if (active) {
            bitmap = darkBitmap;
        } else {
            bitmap = lightBitmap;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // The darkMode flag picks the dark or light pair, and active then picks the click variant.
        // For example, active in light mode uses lightClickPicUrl and, if that is empty, falls
        // back to clickPicUrl.
        String url = darkMode ? darkPicUrl : lightPicUrl;
        String clickUrl = darkMode ? darkClickPicUrl : lightClickPicUrl;
        if (active) {
            url = clickUrl;
        }
        if (!TextUtils.isEmpty(url)) {
            loadImage(imageView, active, url);
        } else {
            loadImage(imageView, active, active ? clickPicUrl : picUrl);
        }
    }

    public final void loadImage(final ImageView imageView, final boolean highlight, final String url) {
        // An empty URL leaves the current image unchanged and starts no download.
        if (TextUtils.isEmpty(url)) return;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                downloadImage(imageView, highlight, url);
            }
        });
    }

    public final void downloadImage(final ImageView imageView, final boolean highlight, String url) {
        // Runs on the executor thread; a network or decode failure is printed and leaves both the
        // cache and the image unchanged.
        try (InputStream is = new URL(url).openStream()) {
            final Bitmap bitmap = BitmapFactory.decodeStream(is);

            if (bitmap == null || bitmap.isRecycled()) return;

            if (highlight) {
                // The slot follows the highlight flag that applyIcon passed as active.
                darkBitmap = bitmap;
            } else {
                lightBitmap = bitmap;
            }

            // setImageBitmap has to run on the UI thread, so the decoded bitmap is posted to the
            // view.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyBackground(RelativeLayout tabLayout, boolean active) {
        if (active) {
            // An active tab gets the rounded-corner drawable; an inactive tab has a transparent
            // background.
            tabLayout.setBackgroundResource(ResourceIdUtil.getDrawableId("com_tencent_ysdk_float_window_shape_corner"));
        } else {
            tabLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public final void applyTextColor(TextView textView, boolean active, boolean darkMode) {
        // Starts with the inactive light-mode color. Active takes precedence over darkMode, so
        // active text is white in both modes.
        String textColor = "#A6000000";
        if (active) {
            textColor = "#FFFFFF";
        } else if (darkMode) {
            textColor = "#A6FFFFFF";
        }
        textView.setTextColor(Color.parseColor(textColor));
    }

    /**
     * optString returns an empty string for missing keys, so absent URLs become empty rather than
     * null. click_pic_url and tag keep their defaults when absent.
     */
    public final void parseFields(JSONObject jsonObject) {
        jumpUrl = jsonObject.optString("jmp_url");
        picUrl = jsonObject.optString("pic_url");
        title = jsonObject.optString("title");
        uniqId = jsonObject.optString("uniq_id");
        darkPicUrl = jsonObject.optString("dark_pic_url");
        darkClickPicUrl = jsonObject.optString("dark_click_pic_url");
        lightPicUrl = jsonObject.optString("light_pic_url");
        lightClickPicUrl = jsonObject.optString("light_click_pic_url");
        picUrlSource = jsonObject.optInt("pic_url_source");
        redPointAndroid = jsonObject.optInt("red_point_android");
        if (jsonObject.has("click_pic_url")) {
            clickPicUrl = jsonObject.optString("click_pic_url");
        }
        if (jsonObject.has("tag")) {
            tag = jsonObject.optString("tag");
        }
        // Without red_point, neither red_point_h5 nor the red point flags are parsed.
        if (!jsonObject.has("red_point")) {
            return;
        }

        parseRedPointH5(jsonObject);

        // optJSONObject returns null when red_point is not an object, and the flags then keep
        // their defaults.
        JSONObject redPoint = jsonObject.optJSONObject("red_point");
        if (redPoint == null) {
            return;
        }
        parseRedPoint(redPoint);
    }

    public final void parseRedPointH5(JSONObject jsonObject) {
        try {
            // getJSONObject throws rather than returning null when the key is missing or not an
            // object, so the error is logged and redPointH5 stays empty.
            redPointH5 = jsonObject.getJSONObject("red_point_h5");
            if (redPointH5 == null) {
                redPointH5 = new JSONObject();
            }
        } catch (JSONException e) {
            Logger2.warn("parse red_point_h5 error " + e.getMessage());
        }
    }

    public final void parseRedPoint(JSONObject redPoint) {
        // Any positive value counts as true. A present key holding 0 or a non-number sets the flag
        // to false.
        if (redPoint.has("show_me")) {
            showFlag = (redPoint.optInt("show_me") > 0);
        }
        if (redPoint.has("has_red")) {
            newFlag = (redPoint.optInt("has_red") > 0);
        }

        // id and lastTs are read only for items that have a red point.
        if (!newFlag) {
            return;
        }

        if (redPoint.has("id")) {
            String id = redPoint.optString("id");
            // An empty value keeps the previous id.
            if (!TextUtils.isEmpty(id)) {
                this.id = id;
            }
        }
        if (redPoint.has("last_ts")) {
            String ts = redPoint.optString("last_ts");
            if (!TextUtils.isEmpty(ts)) {
                this.lastTs = ts;
            }
        }
    }

    public static class SimpleMenuItem {
        public int tabSource;
        public String iconName;

        public SimpleMenuItem(MenuItem mi) {
            iconName = "";
            // A null item gives tabSource 0 and an empty name.
            if (mi == null) {
                return;
            }
            this.tabSource = mi.getPicUrlSource();
            this.iconName = mi.getTitle();

        }

        public static String toJson(List<MenuItem> menuItems) {
            // A null or empty list returns an empty string, not an empty JSON object; otherwise
            // the result looks like {"menuItem":[{"tabSource":1,"iconName":"A"}]}.
            if (menuItems == null || menuItems.isEmpty()) return "";
            JSONArray itemsJson = new JSONArray();
            for (MenuItem mi : menuItems) {
                SimpleMenuItem item = new SimpleMenuItem(mi);
                try {
                    // An item that fails to serialize is dropped without logging.
                    itemsJson.put(new JSONObject().put("tabSource", item.tabSource).put("iconName", item.iconName));
                } catch (Exception e) {
                }
            }
            JSONObject res = new JSONObject();
            try {
                res.put("menuItem", itemsJson);
            } catch (Exception e) {
            }
            return res.toString();
        }

        @Override
        public String toString() {
            return "SimpleMenuItem{" +
                    "tabSource=" + tabSource +
                    ", iconName='" + iconName + '\'' +
                    '}';
        }
    }

    public String getTitle() {
        return title;
    }

    public String getLastTs() {
        return lastTs;
    }
}
