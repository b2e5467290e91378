/*
 * Static helpers that check an app's manifest setup against what the SDK expects and report each
 * mismatch. Every failing check goes through fail, which writes to the log under one fixed tag and
 * shows a long toast built on the SDK core's context, so the core must already hold a context when
 * a check runs. Each check returns a boolean so a caller can tell pass from fail, while the report
 * is made inside the check itself; checkLaunchMode accepts any activity.
 */
package app.modules;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import sdk.base.lib.core.common.log.Logger2;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.List;

/**
 * Abstract and made only of static members; StartupChecks extends it so its own checks can call
 * fail directly.
 */
public abstract class ManifestChecks {

    private static final String TAG                    = "YSDK_CHECK";

    /**
     * 报告配置错误并弹出提示
     */
    public static void fail(String msg) {
        // Always shows the toast, so each failed check both logs and interrupts the user once.
        logError(msg, true);
    }

    /**
     * 检测错误
     */
    public static void logError(String msg, boolean showToast) {
        // The same prefix goes into the log line and the toast, so one failure reads alike in
        // both; the toast also puts a fixed notice in front and needs the core context to exist.
        String preFix = "YSDK Error: ";
        Logger2.error(TAG, preFix + msg);
        if (showToast) {
            String notice = "YSDK配置自检发现配置错误,请结合日志进一步分析 \n";
            Toast.makeText(YsdkCore.getInstance().getContext(), notice + preFix + msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 验证 intent-filter 是否已经正确配置
     *
     * @return true,表示已经正确配置intent-filter
     */
    public static boolean hasIntentFilter(final Intent intent, final String activityClassName) {
        final PackageManager pm = YsdkCore.getInstance().getContext().getPackageManager();
        if (pm == null) {
            Logger2.error(TAG, "PackageManager is null, check fail.");
            return false;
        }
        // This mutates the caller's Intent, so the Intent stays bound to this app's package after
        // the call, and resolution only considers this app's own activities.
        intent.setPackage(YsdkCore.getInstance().getContext().getPackageName());
        // MATCH_DEFAULT_ONLY keeps only activities whose filter also declares the DEFAULT
        // category, so a filter that lacks that category counts as not configured.
        final List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean found = false;
        final String packageName = YsdkCore.getInstance().getContext().getPackageName();
        for (final ResolveInfo resolveInfo : activities) {
            final ActivityInfo info = resolveInfo.activityInfo;
            // Both the package and the fully qualified class name must match; an activity in this
            // package whose filter matches but whose name differs from activityClassName does not
            // count.
            if (packageName.equals(info.packageName) && activityClassName.equals(info.name)) {
                found = true;
                break;
            }
        }
        if (!found) {
            Logger2.error(TAG, "the intent-filter of " + activityClassName + " has not be configured correctly");
        }
        return found;
    }

    /**
     * 检查主题是否正确配置
     */
    public static boolean checkTheme(final ActivityInfo info, final String className) {
        // The theme resource id must equal the platform theme exactly, so a custom theme that only
        // inherits from it still fails.
        if (info.theme != android.R.style.Theme_Translucent_NoTitleBar) {
            String msg = "AndroidMainfest: the theme of "
                    + className
                    + " must be Theme" +
                    ".Translucent.NoTitleBar";
            fail(msg);
            return false;
        }
        return true;
    }

    /**
     * 检查configchanges是否正确配置
     */
    public static boolean checkConfigChanges(final ActivityInfo info, final String className) {
        // On API levels at or above HONEYCOMB_MR2 the required mask adds screenSize to orientation
        // and keyboardHidden; below it only those two bits are required.
        int configChanges = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ? (ActivityInfo.CONFIG_ORIENTATION
                | ActivityInfo.CONFIG_KEYBOARD_HIDDEN) : (ActivityInfo.CONFIG_ORIENTATION
                | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_KEYBOARD_HIDDEN);
        // Only missing bits fail: for example, a manifest with orientation|keyboardHidden on a
        // newer device ANDs to a value without the screenSize bit, so it fails, while extra
        // declared bits such as locale pass.
        if ((info.configChanges & configChanges) != configChanges) {
            String expected = "";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                expected = "orientation|keyboardHidden";
            } else {
                expected = "orientation|screenSize|keyboardHidden";
            }
            fail("AndroidMainfest: the configChanges of "
                    + className
                    + " must be "
                    + expected);
            return false;
        }
        return true;
    }

    /**
     * LaunchMode 不做限制，始终通过
     */
    public static boolean checkLaunchMode(final ActivityInfo info, final String className) {
        return true;
    }

}
