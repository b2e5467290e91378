/*
 * Maps the platform's active network to one of four words: wifi, mobile, other or none.
 */
package app.base.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtil {
    /** "wifi", "mobile", "other", or "none" without a connection. */
    public static String getNetworkType(Context context) {
        // Any failure, a null context included, is caught and counts as no connection, so the
        // caller gets "none" and never an exception.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            return "other";
        } catch (Exception e) {
            return "none";
        }
    }
}
