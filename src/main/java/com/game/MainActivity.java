package com.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.FrameLayout;

import app.modules.ModuleBase;
import app.modules.ModuleManager;
import common.ui.Dialog;
import internal.sdk.runtime.core.module.share.ShareService;
import support.ui.Callback;

import com.bytedance.msdk.api.AdNetwork;
import com.tencent.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * The launcher activity: starts the SDKs, registers YSDKCallback as the game's SDK listener, and
 * shows the ads that Unity asks for through AndroidBridge (Unity calls come off the UI thread).
 */
public class MainActivity extends Activity {

    /** An interstitial is due when none was shown in the last minute. */
    public static final long INTERSTITIAL_INTERVAL_MILLIS = 60000;

    /**
     * Set on create and on resume. It is cleared on destroy only while it still points to this
     * activity, so a newer activity's reference survives.
     */
    private static Activity currentActivity;

    /**
     * Set in onCreate. The ad methods below change it only on the UI thread.
     */
    private FrameLayout bannerContainer;
    /**
     * 0 means no interstitial has been shown by this activity yet.
     */
    private long lastInterstitialTime;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Shows an anti-addiction verdict that the game must act on. */
    public static void onAntiAddictResult(AntiAddictRet ret) {
        // Uses whichever activity was resumed last. The callback is empty, so closing the dialog
        // starts nothing further.
        Dialog.showDialog(currentActivity, ret.title, ret.content, new Callback() {
            @Override
            public void callBack() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, so that getCurrentActivity already returns this activity while the SDKs
        // start.
        currentActivity = this;
        // The SDK starts before super.onCreate, so that its lifecycle tracking sees this activity
        // being created.
        ((App) getApplication()).initSdks();
        // One object serves as all four listeners.
        YSDKCallback callback = new YSDKCallback();
        YSDKApi.setUserListener(callback);
        YSDKApi.setBuglyListener(callback);
        YSDKApi.setAntiAddictListener(callback);
        YSDKApi.setAntiRegisterWindowCloseListener(callback);
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        bannerContainer = new FrameLayout(this);
        // A banner strip 50 dp high along the bottom, for example 150 px at density 3.0. The cast
        // truncates any fraction.
        root.addView(bannerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
        setContentView(root);
    }

    /** Results of the activities that QQ opens for a login or a share come back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
        // The share module also gets every result, after the SDK. A module of any other type is
        // skipped.
        ModuleBase share = ModuleManager.getInstance().getModule("share");
        if (share instanceof ShareService) {
            ((ShareService) share).onActivityResult(requestCode, resultCode, data);
        }
    }

    /** WeChat answers by starting this activity again: a share's answer, else the SDK's. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The SDK reads the launch (a gift from the app store among others) from getIntent() on
        // start.
        setIntent(intent);
        ModuleBase share = ModuleManager.getInstance().getModule("share");
        // A WeChat answer that the share module claims is not passed on to the SDK as well.
        if (share instanceof ShareService && ((ShareService) share).checkWXCallBack(intent)) {
            return;
        }
        YsdkCore.getInstance().handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resumed activity becomes current again, even if another instance had taken over.
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    public void showBannerAd() {
        // Replaces any banner already shown, so the container never holds more than one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerContainer.removeAllViews();
                bannerContainer.addView(AdNetwork.createBanner(MainActivity.this));
            }
        });
    }

    public void clearBannerOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerContainer.removeAllViews();
            }
        });
    }

    public void showInterstitialAdIfDue() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // elapsedRealtime keeps counting through sleep and is not moved by clock changes.
                long now = SystemClock.elapsedRealtime();
                // The first call always shows. For example, with the last show at 10000 ms, a call
                // at 50000 ms is skipped (40000 < 60000) and a call at 70000 ms shows.
                if (lastInterstitialTime != 0 && now - lastInterstitialTime < INTERSTITIAL_INTERVAL_MILLIS) {
                    return;
                }
                // The time is noted before showing, so a show that fails still starts the minute.
                lastInterstitialTime = now;
                AdNetwork.showInterstitial(MainActivity.this);
            }
        });
    }

    /**
     * Plays a rewarded video: onEarned when it was watched to the end, onLost when it was closed
     * before, then onClosed.
     */
    public void setRewardCallbacks(final Callback onEarned, final Callback onLost, final Callback onClosed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callbacks are invoked without a null check, so all three must be non-null.
                AdNetwork.showRewardedVideo(MainActivity.this, new AdNetwork.RewardedVideoListener() {
                    @Override
                    public void onRewardVerify() {
                        onEarned.callBack();
                    }

                    @Override
                    public void onSkippedVideo() {
                        onLost.callBack();
                    }

                    @Override
                    public void onAdClose() {
                        onClosed.callBack();
                    }
                });
            }
        });
    }
}
