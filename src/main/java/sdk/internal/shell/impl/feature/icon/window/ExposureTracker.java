package sdk.internal.shell.impl.feature.icon.window;

import android.text.TextUtils;
import android.util.Log;

import app.base.util.PrefsStore;
import sdk.internal.shell.impl.feature.icon.RedPointStore;
import app.user.LoginManager;
import sdk.internal.shell.impl.feature.message.RedPointCache;

/**
 * Keeps a per-user last-seen timestamp for each icon id in PrefsStore, keyed by open_id followed
 * by the icon id.
 */
public class ExposureTracker {
    public static String TAG = "ICON_RedPointMgr";

    /**
     * True only when the stored value (default "0") is strictly below str2. For example, stored
     * 100 and str2 150 gives true, while 150 and 150 gives false. Both values are parsed as long,
     * so non-numeric text throws NumberFormatException.
     */
    public static boolean needShowRedPoint(String str, String str2) {
        Log.d(TAG, "Check need Show RedPoint:");
        String str3 = LoginManager.getInstance().getLoginRet().open_id;
        // An empty open_id, as before login, always yields false.
        if (TextUtils.isEmpty(str3) || TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            Log.e(TAG, "param is Empty !");
            return false;
        }
        boolean z = Long.parseLong((String) PrefsStore.get(new StringBuilder().append(str3).append(str).toString(), "0")) < Long.parseLong(str2);
        Log.d(TAG, "iconID:" + str + " ts:" + str2 + " needShow" + z);
        return z;
    }

    public static void updateState(String str, String str2) {
        Log.d(TAG, "state Update iconID:" + str + " ts:" + str2);
        String str3 = LoginManager.getInstance().getLoginRet().open_id;
        if (TextUtils.isEmpty(str3) || TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            Log.e(TAG, "param is Empty !");
            return;
        }
        String str4 = str3 + str;
        // Writes only a newer timestamp, so the stored value never decreases.
        if (needShowRedPoint(str, str2)) {
            PrefsStore.put(str4, str2);
        }
        // Both red-point caches are cleared even when nothing was written, but not when a
        // parameter is empty.
        RedPointCache.setRedPoint(str, false);
        RedPointStore.setRedPoint(str, false);
    }
}
