// Stand-in for the Umeng analytics SDK's configuration entry: records pre-init and init.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static String preInitAppKey;
    public static String preInitChannel;
    public static boolean initialized;

    public static void preInit(Context context, String appKey, String channel) {
        preInitAppKey = appKey;
        preInitChannel = channel;
        Log.i("UMConfigure", "preInit appKey=" + appKey + " channel=" + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // Only sets a flag and logs, unlike the SDK, which starts analytics here.
        initialized = true;
        Log.i("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }
}
