/*
 * Forwards requests from Unity for ads and policy pages to the current MainActivity, and reports
 * rewarded-video outcomes back to Unity by sending messages to the "AndroidAgent" object. init()
 * must run before any show method, because those methods use the static activity that it sets. A
 * rewarded video relies on a static flag that the three callbacks passed to the activity set and
 * then read.
 */
package com.game;

import android.util.Log;

import support.ui.Callback;
import support.ui.PolicyPages;

import com.unity3d.player.UnityPlayer;

public class AndroidBridge {

    /**
     * Created eagerly, so the null check in getInstance only matters if this public field is
     * cleared.
     */
    public static AndroidBridge instance = new AndroidBridge();

    public static boolean rewarded = false;
    public static boolean isRewarded() {
        return rewarded;
    }

    public static boolean setRewarded(boolean rewarded) {
        AndroidBridge.rewarded = rewarded;
        return rewarded;
    }


    public static void callRewardedVideo(AndroidBridge am) {
        am.notifyCallRewardedVideo();
    }

    public static void failRewardedVideo(AndroidBridge am) {
        am.notifyFailRewardedVideo();
    }

    public static void closeRewardedVideo(AndroidBridge am) {
        am.notifyCloseRewardedVideo();
    }

    public static MainActivity activity;

    public static AndroidBridge getInstance() {
        if (instance == null) {
            instance = new AndroidBridge();
        }
        return instance;
    }

    public AndroidBridge () {
        Log.i("AndroidBridge", "AndroidBridge creat ..");
    }

    public final void sendUnityMessage(String method) {
        // Every message carries an empty string as its argument.
        UnityPlayer.UnitySendMessage("AndroidAgent", method, "");
    }

    // did call video
    public final void notifyCallRewardedVideo() {
        sendUnityMessage("onCallRewardedVideo");
    }

    // did fail video
    public final void notifyFailRewardedVideo() {
        sendUnityMessage("onFailRewardedVideo");
    }
    // video close
    public final void notifyCloseRewardedVideo() {
        sendUnityMessage("onCloseRewardedVideo");
    }

    /**
     * Returns an empty string for every param.
     */
    public String getParamExFun (String param) {
        return "";
    }

    public void init() {
        activity = (MainActivity)MainActivity.getCurrentActivity();
    }

    public void showBanner() {
        activity.showBannerAd();
    }

    public void hideBanner() {
        activity.clearBannerOnUiThread();
    }

    public void showInterstitial() {
        activity.showInterstitialAdIfDue();
    }

    public void showRewardedVideo() {
        // Cleared first so that a reward earned by an earlier video is not counted for this one.
        rewarded = false;
        activity.setRewardCallbacks(new Callback() {
            @Override
            public void callBack() {
                AndroidBridge.setRewarded(true);
            }
        }, new Callback() {
            @Override
            public void callBack() {
                AndroidBridge.setRewarded(false);
            }
        }, new Callback() {
            @Override
            public void callBack() {
                // If the first callback ran and the second did not, Unity gets onCallRewardedVideo
                // and then onCloseRewardedVideo. Otherwise it gets onFailRewardedVideo and then
                // onCloseRewardedVideo.
                if (AndroidBridge.isRewarded()) {
                    AndroidBridge.callRewardedVideo(AndroidBridge.this);
                } else {
                    AndroidBridge.failRewardedVideo(AndroidBridge.this);
                }
                AndroidBridge.closeRewardedVideo(AndroidBridge.this);
            }
        });
    }

    public void showPrivacy() {
        PolicyPages.showPrivacy(activity);
    }

    public void showUser() {
        PolicyPages.showUserAgreement(activity);
    }
}
