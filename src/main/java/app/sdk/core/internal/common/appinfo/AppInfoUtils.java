/*
 * Reads package facts through PackageManager and turns most failures into neutral values: "" for
 * text, 0 for the version code, null for PackageInfo. getVersionName and getVersionCode go through
 * getPackageInfo, while getSignature makes its own lookup because it needs the signatures flag;
 * getActivityOrientation declares NameNotFoundException instead of catching it.
 */
package app.sdk.core.internal.common.appinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.base.codec.TextKeyUtil;

/**
 * Facts about an installed package (the game's own unless another is named).
 */
public class AppInfoUtils {
    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getVersionName(Context context) {
        // A null context skips the lookup; it and a package without a versionName both give "".
        PackageInfo info = context == null ? null : getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context, String packageName) {
        // A null context or an uninstalled package ends in getPackageInfo's catch, so the result
        // is 0.
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /** The MD5 hex of the package's first signing certificate; "" if there is none. */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context, String packageName) {
        try {
            // GET_SIGNATURES is required here; without it info.signatures stays null and the
            // method would return "".
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return TextKeyUtil.toKey(signatures[0].toCharsString());
        } catch (Exception e) {
            return "";
        }
    }

    /** The installed package's info, or null when it isn't installed. */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only; both NameNotFoundException and the exception from
            // a null context end in null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The screenOrientation the manifest gives the activity. */
    public static int getActivityOrientation(Context context, String packageName, String activityClass)
            throws PackageManager.NameNotFoundException {
        // Callers must handle an unknown package or activity themselves.
        return context.getPackageManager().getActivityInfo(new ComponentName(packageName, activityClass), 0).screenOrientation;
    }
}
