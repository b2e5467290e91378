package app.base.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * The screen orientation and the device facts that requests send.
 */
public class OrientationUtil {
    /**
     * apiLevel stays 0 and osVersion stays "" until prepare() runs. The getters never read Build
     * themselves.
     */
    private static int apiLevel;
    private static String osVersion = "";

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE of the given context. */
    public static int getOrientation(Context context) {
        if (context == null) {
            return Configuration.ORIENTATION_UNDEFINED;
        }
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isLandscape() {
        // Without a context getOrientation gives UNDEFINED, so this returns false.
        return getOrientation(YsdkCore.getInstance().getContext()) == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The device's Android id; "" without a context. */
    public static String getDeviceId() {
        Context context = YsdkCore.getInstance().getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may hand back null here. Callers always get a non-null string.
        return id == null ? "" : id;
    }

    /**
     * This is the same value as getDeviceId, including "" when there is no context.
     */
    public static String getQid() {
        return getDeviceId();
    }

    /** Reads the API level and OS version that getApiLevel / getOsVersion return. */
    public static void prepare() {
        apiLevel = Build.VERSION.SDK_INT;
        osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static int getApiLevel() {
        return apiLevel;
    }

    public static String getOsVersion() {
        return osVersion;
    }
}
