/*
 * Decides whether an icon's red point should show by comparing a server timestamp with the last
 * one stored for the current user, and records that timestamp once the point is seen. Both methods
 * key PrefsStore by the user's open_id followed directly by the icon id. Both return early when
 * open_id or either argument is empty. updateState uses needShowRedPoint to decide whether to
 * write, then clears the red point flag in RedPointCache and RedPointStore.
 */
package sdk.internal.shell.impl.feature.icon.window;

import android.text.TextUtils;
import android.util.Log;

import app.base.util.PrefsStore;
import sdk.internal.shell.impl.feature.icon.RedPointStore;
import app.user.LoginManager;
import sdk.internal.shell.impl.feature.message.RedPointCache;

public class ExposureTracker {
    public static String TAG = "ICON_RedPointMgr";

    /**
     * True only when the stored value (default "0") is strictly below lastTs. For example, stored
     * 100 and lastTs 150 gives true, while 150 and 150 gives false. Both values are parsed as long,
     * so non-numeric text throws NumberFormatException.
     */
    public static boolean needShowRedPoint(String iconId, String lastTs) {
        Log.d(TAG, "Check need Show RedPoint:");
        String openId = LoginManager.getInstance().getLoginRet().open_id;
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(iconId) || TextUtils.isEmpty(lastTs)) {
            Log.e(TAG, "param is Empty !");
            return false;
        }
        boolean needShow = Long.parseLong((String) PrefsStore.get(openId + iconId, "0")) < Long.parseLong(lastTs);
        Log.d(TAG, "iconID:" + iconId + " ts:" + lastTs + " needShow" + needShow);
        return needShow;
    }

    public static void updateState(String iconId, String lastTs) {
        Log.d(TAG, "state Update iconID:" + iconId + " ts:" + lastTs);
        String openId = LoginManager.getInstance().getLoginRet().open_id;
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(iconId) || TextUtils.isEmpty(lastTs)) {
            Log.e(TAG, "param is Empty !");
            return;
        }
        String key = openId + iconId;
        // The write happens only when lastTs is newer, so the stored value never moves back:
        // stored 150 with lastTs 100 keeps 150.
        if (needShowRedPoint(iconId, lastTs)) {
            PrefsStore.put(key, lastTs);
        }
        // Both caches are cleared even when the timestamp was not newer and nothing was written.
        RedPointCache.setRedPoint(iconId, false);
        RedPointStore.setRedPoint(iconId, false);
    }
}
