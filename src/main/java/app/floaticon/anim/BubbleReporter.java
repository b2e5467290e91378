/*
 * Each value is stored in PrefsStore under a fixed prefix followed by the open_id, so every user
 * has separate keys. Each value is an Integer and each read passes an Integer default of 0, so a
 * key never saved reads 0.
 */
package app.floaticon.anim;

import app.base.util.PrefsStore;

/**
 * Keeps, per open_id, where the floating icon was left, how often it was closed and whether the
 * close dialog should no longer ask.
 */
public class BubbleReporter {
    private static final String KEY_X = "ysdk_icon_x_";
    private static final String KEY_Y = "ysdk_icon_y_";
    private static final String KEY_CLOSE_COUNT = "ysdk_icon_close_count_";
    private static final String KEY_NO_TIPS = "ysdk_icon_no_tips_";

    public static void savePosition(String openId, int x, int y) {
        PrefsStore.put(KEY_X + openId, x);
        PrefsStore.put(KEY_Y + openId, y);
    }

    public static int getSavedX(String openId) {
        // The cast holds because PrefsStore returns an Integer for an Integer default, and the
        // default itself when the stored type differs.
        return (Integer) PrefsStore.get(KEY_X + openId, 0);
    }

    public static int getSavedY(String openId) {
        return (Integer) PrefsStore.get(KEY_Y + openId, 0);
    }

    public static int getCloseCount(String openId) {
        return (Integer) PrefsStore.get(KEY_CLOSE_COUNT + openId, 0);
    }

    public static void setCloseCount(String openId, int count) {
        PrefsStore.put(KEY_CLOSE_COUNT + openId, count);
    }

    public static int getNoTipsFlag(String openId) {
        return (Integer) PrefsStore.get(KEY_NO_TIPS + openId, 0);
    }

    public static void setNoTipsFlag(String openId, int flag) {
        PrefsStore.put(KEY_NO_TIPS + openId, flag);
    }
}
