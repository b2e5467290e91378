package support.sdk;

import android.app.Application;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Hands the application to the SDK before YSDKApi.init() starts it: the SDK's config, looked up
 * through its context, and its lifecycle tracking need it.
 */
public class SdkInitializer {

    /**
     * Only sets the application and starts nothing; it must run before YSDKApi.init().
     */
    public static void init(Application application) {
        YsdkCore.getInstance().setApplication(application);
    }
}
