/*
 * Application subclass that stores itself in a static field when it is created and pre-initialises
 * Umeng with the app key and channel read from manifest meta-data. Full initialisation of Umeng,
 * SdkInitializer and YSDK is deferred until initSdks() is called. getMetaData reads the static
 * instance, so it works only after onCreate has run.
 */
package com.game;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import support.sdk.SdkInitializer;

import com.tencent.ysdk.api.YSDKApi;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    public static String getMetaData(String key) {
        Context context = instance.getApplicationContext();
        String result = "";
        try {
            // GET_META_DATA is required for metaData to be filled.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString(key);
            if (result == null) {
                // Non-string values, such as numbers, make getString return null and are converted
                // with toString. A missing key makes this line throw, and since result is already
                // null, null is returned.
                result = appInfo.metaData.get(key).toString();
            } else if (result.substring(0, 4).equals("str-")) {
                // A "str-" prefix is stripped, so "str-123" gives "123".
                result = result.substring(4);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE).getBoolean("userAgreementResult", false);
        UMConfigure.preInit(this, getMetaData("UM_APPKEY"), getMetaData("CHANNEL"));
    }

    public void initSdks() {
        UMConfigure.init(this, getMetaData("UM_APPKEY"), getMetaData("CHANNEL"), 1, "");
        SdkInitializer.init(this);
        YSDKApi.init();
    }
}
