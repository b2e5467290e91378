/*
 * Debug-time startup checks that ModuleManager.startAll runs before modules start: first the
 * manifest permissions, then the configured service URL. Every mismatch is reported through the
 * inherited fail, so each one logs and shows its own toast. Both checks read the package
 * information and configuration through the SDK core.
 */
package app.modules;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartupChecks extends ManifestChecks {

    public static void runAll() {
        checkPermissions();
        checkUrl();
    }

    public static void checkUrl() {
        // A missing key yields the empty default, which is not in the allowed list, so an absent
        // setting fails the same way as a wrong one.
        final String url = ConfigReader.getString("YSDK_URL", "");
        ArrayList<String> urlList = new ArrayList<String>();
        urlList.add("https://test.gamesdk.example");
        urlList.add("https://gamesdk.example");
        // Exact string match against the two fixed base URLs, so a variant such as one with a
        // trailing slash or different case fails.
        if (!urlList.contains(url)) {
            fail("ysdkconf.ini: the YSDK_URL config is bad, u are usring:" + url);
        }
    }

    public static void checkPermissions() {
        // Five permissions are required; each is checked against the permissions the package
        // requests in its manifest, not against what the user has granted.
        final String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.ACCESS_WIFI_STATE};
        final PackageManager pm = YsdkCore.getInstance().getContext().getPackageManager();
        final String packageName = YsdkCore.getInstance().getContext().getPackageName();
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the app declares no permissions: then each one is
            // missing.
            final List<String> reqPermissions = Arrays.asList(packageInfo.requestedPermissions != null
                    ? packageInfo.requestedPermissions : new String[0]);
            for (int i = 0; i < permissions.length; i++) {
                // Each missing permission calls fail separately, so three missing entries produce
                // three log lines and three toasts.
                if (!reqPermissions.contains(permissions[i])) {
                    fail("Missing Android Permission " + permissions[i]);
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            fail("Check Permission:PackageManager.NameNotFoundException");
        }
    }

}
