/*
 * Builds switch-pull requests for the startup scene (0) and the login scene (1), and sends them
 * through RequestManager. Saves any returned configuration through ConfigWriter and reports
 * request and response events. The startup path also sends the MD5 of the YSDK native library and
 * hands wake-up settings to WakeScheduler. The constructor registers SwitchLoginListener, so each
 * successful login repeats the pull with scene 1. Each request gets its own SwitchResponseCallback
 * that holds the request, so the response handler can read the scene and account it was sent with.
 */
package app.cloud.settings.pull;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import app.base.codec.TextKeyUtil;
import app.base.device.DeviceUtil;
import app.base.common.OrientationUtil;
import sdk.base.lib.core.common.log.Logger2;
import app.sdk.core.internal.common.appinfo.AppInfoUtils;
import app.base.util.BundleConverter;
import app.base.util.PrefsStore;
import app.base.util.StringUtils;
import app.cloud.login.LoginListener;
import app.user.LoginManager;
import sdk.internal.shell.impl.feature.report.ErrorCodes;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import app.cloud.report.ReportUtil;
import config.update.SwitchRequest;
import config.update.UpdateConfRequest;
import config.update.UpdateConfResponse;
import app.cloud.settings.wake.schedule.WakeRecord;
import app.cloud.settings.wake.schedule.WakeRequest;
import app.cloud.settings.wake.schedule.WakeScheduler;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.config.ConfigWriter;
import com.tencent.ysdk.shell.framework.request.RequestManager;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchFetcher {

    /**
     * Log tag shared by every Logger2 call in this class.
     */
    private static final String Tag = "YSDK Settings";

    public static volatile SwitchFetcher instance;

    /**
     * Filled during field initialisation, before the constructor body runs. Each entry ends in "/"
     * so a library file name can be appended directly in computeSoMd5.
     */
    public final String[] libraryPaths = loadLibraryPaths();

    public SwitchFetcher() {
        LoginManager.addLoginListener(new SwitchLoginListener());
    }

    public static SwitchFetcher getInstance() {
        if (instance == null) {
            synchronized (SwitchFetcher.class) {
                if (instance == null) {
                    instance = new SwitchFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取开关和和配置
     *
     * @param scene 拉取场景(0: 启动拉取， 1：登录拉取)
     */
    public void pullSwitches(int scene) {
        Logger2.info(Tag, "pullCloudSettings：" + scene);
        SwitchRequest param = new SwitchRequest();
        param.appId = YsdkCore.getInstance().getAppId();
        if (scene == 0) {
            param.scene = 0;
            param.soMd5 = computeSoMd5();
            param.sdkVersion = YsdkCore.getInstance().getSdkVersion();
            param.deviceId = OrientationUtil.getDeviceId();
            ReportUtil.flush();
            OrientationUtil.prepare();
            param.apiLevel = String.valueOf(OrientationUtil.getApiLevel());
            param.osVersion = OrientationUtil.getOsVersion();
            param.channel = YsdkCore.getInstance().getChannel();
            param.appVersion = YsdkCore.getInstance().getAppVersion();
            param.packageName = YsdkCore.getInstance().getPackageName();
            param.networkType = DeviceUtil.getNetworkType(YsdkCore.getInstance().getContext());
            // The callback keeps this same param object, so the response can be matched to its
            // scene and account.
            SwitchResponseCallback callback = new SwitchResponseCallback(param);
            UpdateConfRequest switchRequest = new UpdateConfRequest(param, callback);
            RequestManager.getInstance().send(switchRequest);
            //启动拉取时同时计算唤醒逻辑
            schedulePullAfterStart();
        } else if (scene == 1) {
            param.scene = 1;
            UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
            // A flag other than 0 ends the login pull here. No request is sent and no request
            // event is reported.
            if (loginRet.flag != 0) {
                return;
            }
            param.openId = loginRet.open_id;
            param.platform = loginRet.platform;
            param.regChannel = loginRet.getRegChannel();
            SwitchResponseCallback callback = new SwitchResponseCallback(param);
            UpdateConfRequest switchRequest = new UpdateConfRequest(param, callback);
            RequestManager.getInstance().send(switchRequest);
        } else {
            return;
        }
        // The request event is reported right after sending, without waiting for the response. It
        // is reached only when a request was actually sent.
        reportRequest();
    }

    /**
     * Reports one YSDK_Switch_Receive event in every case. A null response gives errorCode -1,
     * request_status "-1" and an error_code. Status 0 gives errorCode 0 and adds the switch info.
     * Any other status, for example 5, gives errorCode -1 and request_status "5". Platform and
     * openId always come from the current login state, not from the request.
     */
    public final void reportResponse(UpdateConfResponse response) {
        UserLoginRet ret = new UserLoginRet();
        LoginManager.getInstance().fillLoginRet(ret);
        Map<String, String> extInfo = new HashMap<>();
        String eventCode;
        int errorCode;
        String errorMessage;
        int platform;
        String openId;
        if (response == null) {
            eventCode = "YSDK_Switch_Receive";
            errorCode = -1;
            errorMessage = "pull switch response";
            extInfo.put("request_status", String.valueOf(errorCode));
            extInfo.put("error_code", String.valueOf(ErrorCodes.ErrorCode.PULL_CONFIG_RESPONSE_NULL.getCode()));
            platform = ret.platform;
            openId = ret.open_id;
        } else {
            int status = response.status;
            if (status == 0) {
                eventCode = "YSDK_Switch_Receive";
                errorCode = 0;
                errorMessage = "pull switch response succ";
                extInfo.put("request_status", String.valueOf(errorCode));
                putSwitchInfo(extInfo, response.sdkConf);
                platform = ret.platform;
                openId = ret.open_id;
            } else {
                eventCode = "YSDK_Switch_Receive";
                errorCode = -1;
                errorMessage = "pull switch response fail";
                extInfo.put("request_status", String.valueOf(status));
                platform = ret.platform;
                openId = ret.open_id;
            }
        }
        ErrorReporter.reportEvent(eventCode, errorCode, errorMessage, platform, openId, extInfo,
                System.currentTimeMillis(), true, ReportPolicy.Default, "");
    }

    /**
     * An empty or null configInfo adds nothing. Otherwise the raw config goes under switch_status,
     * and icon_switch_status becomes "1" or "0" from YSDK_ICON_SWITCH (default false). Exceptions
     * are logged, not thrown.
     */
    public final void putSwitchInfo(Map map, String configInfo) {
        if (TextUtils.isEmpty(configInfo)) {
            return;
        }
        if (map == null) {
            map = new HashMap();
        }
        try {
            Logger2.info(Tag, "configInfo = " + configInfo);
            map.put("switch_status", configInfo);
            boolean enableCustomIcon = ConfigReader.getBoolean("YSDK_ICON_SWITCH", false);
            map.put("icon_switch_status", enableCustomIcon ? "1" : "0");
        } catch (Exception e) {
            Logger2.error(Tag, e.getLocalizedMessage());
        }
    }

    /**
     * Locates the YSDK native library file, trying in turn the app's nativeLibraryDir, then the
     * class loader's findLibrary, then each java.library.path directory. The first existing match
     * wins. Returns the file's MD5 from TextKeyUtil.fileMd5, or "" when no candidate exists.
     */
    public String computeSoMd5() {
        String result = "";
        Logger2.info(Tag, "getSoMd5");
        String nativePath = "";
        try {
            // ApplicationInfo.nativeLibraryDir exists only from API level 9, one above FROYO. On
            // older systems the class loader lookup is used instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                nativePath = YsdkCore.getInstance().getContext().getApplicationInfo().nativeLibraryDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path;
        if (nativePath != null && !nativePath.equals("")) {
            // System.mapLibraryName turns "YSDK" into the platform file name, "libYSDK.so" on
            // Android.
            path = nativePath + "/" + System.mapLibraryName("YSDK");
        } else {
            PathClassLoader pcl = (PathClassLoader) (YsdkCore.getInstance().getApplication().getClassLoader());
            path = pcl.findLibrary("YSDK");
        }
        File nativeLib = new File(path);
        Logger2.logBoolean(Tag, nativeLib.exists());
        // The fallback search runs only when the first candidate is missing, and stops at the
        // first directory that holds the file.
        if (!nativeLib.exists()) {
            String libName = System.mapLibraryName("YSDK");
            Logger2.info(Tag, libName);
            List<String> allLibPathValue = new ArrayList<String>();
            for (String libraryPath : libraryPaths) {
                String testSOlibPath = libraryPath + libName;
                allLibPathValue.add(testSOlibPath);
                if (new File(testSOlibPath).exists()) {
                    nativeLib = new File(testSOlibPath);
                    break;
                }
            }
        }
        Logger2.info(Tag, nativeLib.toString());
        if (nativeLib.exists()) {
            result = TextKeyUtil.fileMd5(nativeLib);
        }
        Logger2.info(Tag, result);
        return result;
    }

    /**
     * 读取 java.library.path 中的目录, 每项以 / 结尾
     */
    public static String[] loadLibraryPaths() {
        String paths = System.getProperty("java.library.path");
        if (paths == null) {
            return null;
        }
        String[] pathList = paths.split(":");
        for (int i = 0; i < pathList.length; i++) {
            if (!pathList[i].endsWith("/")) {
                pathList[i] += "/";
            }
        }
        return pathList;
    }

    public class SwitchLoginListener implements LoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // Only a login with ret 0 and flag 0 starts a login-scene pull.
            if (ret.ret == 0 && ret.flag == 0) {
                pullSwitches(1);
            }
        }
    }


    public class SwitchResponseCallback implements ResponseCallback<UpdateConfResponse> {
        public SwitchRequest request = null;

        public SwitchResponseCallback(SwitchRequest param) {
            request = param;
        }

        @Override
        public void onResponse(UpdateConfResponse response) {
            Logger2.debug(response.toString());
            // Configuration is saved only when status is 0 and sdkConf is non-empty. setAccount is
            // given the request's platform and openId before saveConfig runs.
            if(response.status == 0 && !StringUtils.isEmpty(response.sdkConf)) {
                Logger2.info(Tag, "parse config");
                ConfigWriter writer = ConfigWriter.getInstance();
                writer.setAccount(request.platform, request.openId);
                ConfigWriter.getInstance().saveConfig(response.sdkConf);
            }
            Map<String, String> extInfo = new HashMap<>();
            extInfo.put("scene", String.valueOf(request.scene));
            UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
            int platform, retCode;
            String openId;
            // A logged-in user reports the current account. Otherwise the request's platform is
            // reported with an empty openId. Both branches report response.ret.
            if(loginRet.flag == 0) {
                platform = loginRet.platform;
                retCode = response.ret;
                openId = loginRet.open_id;
            }else {
                platform = request.platform;
                retCode = response.ret;
                openId = "";
            }
            // A YSDK_CLOUD event is reported for every response, whatever its status.
            // reportResponse then adds the YSDK_Switch_Receive event.
            ErrorReporter.reportEvent("YSDK_CLOUD", retCode, response.msg, platform, openId,
                    extInfo, System.currentTimeMillis(), false);
            SwitchFetcher.this.reportResponse(response);
        }
    }

    /**
     * 按照配置调度唤醒
     */
    public final void schedulePullAfterStart() {
        Logger2.info(Tag, "pullCloudSettingsAfterStart");
        //是否允许唤醒
        boolean wakeSwitch = ConfigReader.getInt("YSDK_WAKE_SWITCH", 0) == 1;
        //唤醒次数
        int wakeUpTimes = ConfigReader.getInt("YSDK_WAKE_TIMES", 3);
        //每次探测的重试次数
        int wakeRetry = ConfigReader.getInt("YSDK_WAKE_RETRY_TIMES", 3);
        //唤醒应用宝的最小版本
        String versionString = ConfigReader.getString("YSDK_WAKE_YYB_MIN_VER", Long.toString(Long.MAX_VALUE));
        long yybMinVersion = BundleConverter.parseLong(versionString, Long.MAX_VALUE);
        //最近一次拉起的信息
        long lastTimeStamp = (Long) PrefsStore.get("KEY_LAST_WAKE_TIME_STAMP", 0L);
        int lastWakeTimes = (Integer) PrefsStore.get("KEY_LAST_WAKE_COUNT", 0);
        // Looks up the installed package named here; its PackageInfo goes into the WakeRequest
        // with the settings above.
        PackageInfo yybInfo = AppInfoUtils.getPackageInfo(YsdkCore.getInstance().getContext(), "com.tencent.android.qqdownloader");
        WakeRequest param = new WakeRequest(wakeSwitch, wakeUpTimes, wakeRetry, yybMinVersion, yybInfo, new WakeRecord(lastTimeStamp, lastWakeTimes));
        WakeScheduler.getInstance().schedule(param);
    }

    /**
     * Uses a fresh UserLoginRet filled from LoginManager, and sends no extra info (null extInfo).
     */
    public final void reportRequest() {
        UserLoginRet loginRet = new UserLoginRet();
        LoginManager.getInstance().fillLoginRet(loginRet);
        ErrorReporter.reportEvent("YSDK_Switch_Request", 0, "pull switch request",
                loginRet.platform, loginRet.open_id, null, System.currentTimeMillis(),
                true, ReportPolicy.Default, "");
    }

}
