/*
 * Loads one piece of ad data from the server and shows it as an overlay after a suitable login.
 * loadAdInfo sends the request; a valid reply is stored in adInfo and creates a single
 * LoginListener, whose constructor registers with LoginManager. On a successful login of type 0
 * the listener queues a floating-window task that posts showAd to the UI thread, and showAd either
 * shows the overlay or reports the ad as cached, depending on the ad's time window. All state
 * lives in the one shared instance.
 */
package app.modules.ad;

import android.text.TextUtils;

import sdk.base.lib.core.common.log.Logger2;
import app.sdk.game.core.modules.ad.protocol.AdInfo;
import app.sdk.game.core.modules.ad.protocol.AdInfoRequest;
import app.sdk.game.core.modules.ad.protocol.AdResponse;
import app.user.LoginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingTask;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.request.RequestManager;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class AdModule {

    /**
     * Plain static field; access is serialized only by the synchronized getInstance.
     */
    public static AdModule        instance = null;
    /**
     * Created at most once, after the first valid response; its constructor adds it to
     * LoginManager, so the null check keeps later loads from registering duplicate listeners.
     */
    public        LoginListener   loginListener;
    /**
     * The last reply that had both URLs; a later invalid or failed reply leaves the earlier value
     * in place.
     */
    public        AdInfo          adInfo;

    public static synchronized AdModule getInstance() {
        if (instance == null) {
            instance = new AdModule();
        }
        return instance;
    }

    public void loadAdInfo() {
        Logger2.info("AD_Module", "load ADinfo ");
        RequestManager.getInstance()
                .send(new AdInfoRequest(new ResponseCallback<AdResponse>() {
                    @Override
                    public void onResponse(AdResponse response) {
                        Logger2.debug(response.toString());
                        // Only ret 0 with both an action URL and an image URL is accepted;
                        // anything else just logs and changes no state.
                        if (response.ret == 0) {
                            AdInfo adinfo = response.adInfo;
                            if (!TextUtils.isEmpty(adinfo.getActionUrl())
                                    && !TextUtils.isEmpty(adinfo.getImageUrl())) {
                                adInfo = adinfo;
                                if (loginListener == null) {
                                    loginListener = new LoginListener();
                                }
                            } else {
                                Logger2.error("AD_Module", "load ad get null response, can't show ad");
                            }
                        } else {
                            Logger2.warn("AD_Module", "load ad get bad response, don't show " +
                                    "ad");
                        }
                    }
                }));
    }

    public void showAd() {
        // Show AD
        if (adInfo == null || TextUtils.isEmpty(adInfo.getImageUrl())
                || TextUtils.isEmpty(adInfo.getActionUrl())) {
            Logger2.error("AD_Module", "ADinfo not find");
        }

        // 在时间范围内显示广告
        long now  = System.currentTimeMillis();
        long startTime = adInfo.getStartTime();
        long endTime = adInfo.getEndTime();

        if (now > startTime
                && now < endTime) {
            AdOverlay adOverLay = new AdOverlay(adInfo.getImageUrl(), adInfo.getActionUrl());
            adOverLay.startCountdown();
            Map<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("ACTION_URL", adInfo.getActionUrl());
            extraInfo.put("IMAGE_URL", adInfo.getImageUrl());
            AdReporter.reportWithUser("YSDK_AD_SHOW_AD", 0, "", extraInfo);
            Logger2.info("AD_Module", "show ADinfo ");
        } else {
            Map<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("ACTION_URL", adInfo.getActionUrl());
            extraInfo.put("IMAGE_URL", adInfo.getImageUrl());
            // Outside the window nothing is displayed; the ad is only reported as cached.
            AdReporter.reportWithUser("YSDK_AD_CACHE_AD", 0, "", extraInfo);
            Logger2.info("AD_Module", "cache ADinfo ");
        }
    }

    public final void postShowAd() {
        // The overlay creates and attaches views, so showAd is moved onto the UI thread of the
        // core's current activity.
        YsdkCore.getInstance()
                .getActivity()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
    }

    public class LoginListener implements app.cloud.login.LoginListener {

        public LoginListener() {
            LoginManager.addLoginListener(this);
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            if (ret == null) {
                return;
            }

            // Both ret and flag must be zero; any other result logs and the ad stays hidden.
            if (ret.ret != 0 || ret.flag != 0) {
                Logger2.error("AD_Module", "ADinfo login Fail");
                return;
            }
            Logger2.info("AD_Module", "ADinfo login Type" + ret.getLoginType());
            // Only login type 0 queues the ad; other login types are logged and ignored.
            if (ret.getLoginType() == 0) {
                FloatingTask task = new FloatingTask() {
                    @Override
                    public void execute() {
                        postShowAd();
                    }

                    @Override
                    public int getPriority() {
                        return 3;
                    }
                };
                // The task's execute only posts showAd, so the ad appears when
                // FloatingWindowManager runs this task, not during login notification.
                FloatingWindowManager.getInstance().addTask(task);
            }
        }
    }

}
