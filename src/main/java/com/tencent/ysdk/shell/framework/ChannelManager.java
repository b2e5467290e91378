/*
 * Holds per-install app facts as a lazily created singleton: the channel id read from the APK
 * comment, the signing signature, the version code and the screen orientation of an activity.
 * refreshAppInfo fills these fields, and until it runs they keep their defaults. getChannelId
 * returns the cloud channel id when the cloud is both supported and active, falling back to the
 * APK channel, and returns the local channel id otherwise.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import sdk.base.lib.core.common.log.Logger2;
import app.sdk.core.impl.modules.cloud.config.CloudConfig;
import auth.freelogin.FreeLoginManager;

import com.tencent.ysdk.shell.framework.apk.ApkCommentReader;
import com.tencent.ysdk.shell.framework.orientation.ScreenOrientation;
import app.sdk.core.internal.common.appinfo.AppInfoUtils;

import java.io.IOException;

public class ChannelManager {
    private static volatile ChannelManager instance = null;
    /**
     * "00000000" is the default channel that isDefaultChannel recognizes.
     */
    private String channelId = "00000000";
    // 包渠道号
    private String apkChannelId = "00000000";
    private String signature = "";
    private int versionCode = 0;
    private ScreenOrientation orientation = ScreenOrientation.SENSOR;

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empty or "00000000" counts as default; any other value is logged and returns false.
     */
    public boolean isDefaultChannel(String reg) {
        if (TextUtils.isEmpty(reg) || reg.equals("00000000")) {
            return true;
        }
        Logger2.info("YSDKGame", "reg channel is not default");
        return false;
    }

    private boolean isCloudEnabled() {
        return CloudConfig.getInstance().isCloudSupported() && FreeLoginManager.getInstance().isCloudEnv();
    }

    /**
     * Example: with the cloud active and an empty cloud id, the APK channel is returned. With the
     * cloud not active, channelId is returned, which refreshAppInfo sets to the same value.
     */
    public String getChannelId() {
        if (isCloudEnabled()) {
            String cloudChannelId = FreeLoginManager.getInstance().getCloudChannelId();
            return !TextUtils.isEmpty(cloudChannelId) ? cloudChannelId : apkChannelId;
        } else {
            return channelId;
        }
    }

    /**
     * The orientation lookup uses YsdkCore's context package name, while the signature and version
     * code use the activity's.
     */
    public void refreshAppInfo(Activity activity) {
        updateChannelId(activity);
        signature = readSignature(activity);
        versionCode = readVersionCode(activity);
        String packageName = AppInfoUtils.getPackageName(YsdkCore.getInstance().getContext());
        try {
            // On NameNotFoundException the previous orientation is kept, which is SENSOR before
            // any successful refresh.
            orientation = ScreenOrientation.fromValue(AppInfoUtils.getActivityOrientation(activity, packageName, activity.getClass().getName()));
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.exception("YSDKGame", e);
        }
    }

    private void updateChannelId(Activity activity) {
        // Both ids receive the same value, so they match after every refresh.
        channelId = apkChannelId = readApkChannelId(activity);
    }

    private String readApkChannelId(Activity activity) {
        String apk = activity.getPackageCodePath();
        // Stays "00000000" when reading fails or the comment is empty, so a refresh then resets
        // both ids to the default.
        String channel = "00000000";

        try {
            String comment = ApkCommentReader.readComment(apk);
            Logger2.verbose("Comment: " + comment);
            if (!TextUtils.isEmpty(comment)) {
                channel = comment;
                apkChannelId = channel;
            }
        } catch (IOException e) {
            Logger2.warn("Read apk file for channelId Error");
        }

        return channel;
    }

    private int readVersionCode(Activity activity) {
        String packageName = AppInfoUtils.getPackageName(activity);
        return AppInfoUtils.getVersionCode(activity, packageName);
    }

    private String readSignature(Activity activity) {
        String packageName = AppInfoUtils.getPackageName(activity);
        return AppInfoUtils.getSignature(activity, packageName);
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getSignature() {
        return signature;
    }

    public String getApkChannelId() {
        return apkChannelId;
    }
}
