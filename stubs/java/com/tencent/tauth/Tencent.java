// Stand-in for QQ connect's com.tencent.tauth.Tencent (sign-in service). login and the shares open
// the stand-in AuthActivity for a result (request codes 11101, 10103, 10104); the host activity hands
// that result to onActivityResultData, which passes it to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static boolean permissionGranted;

    private final String appId;
    private String openId = "";
    private String accessToken = "";
    private long expiresAtMillis;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted, boolean landscape) {
        permissionGranted = granted;
    }

    public boolean isSessionValid() {
        return !openId.isEmpty() && !accessToken.isEmpty() && System.currentTimeMillis() < expiresAtMillis;
    }

    public void setOpenId(String openId) {
        this.openId = openId == null ? "" : openId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken == null ? "" : accessToken;
        long seconds = 0L;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException e) {
            seconds = 0L;
        }
        expiresAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public void logout(Context context) {
        openId = "";
        accessToken = "";
        expiresAtMillis = 0L;
    }

    /**
     * The listener is never used in this stub; a result reaches a listener only through
     * onActivityResultData, whereas the SDK keeps the listener passed here.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        return startAuth(activity, AuthActivity.ACTION_LOGIN, scope, null, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startAuth(activity, AuthActivity.ACTION_SHARE, "", params, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startAuth(activity, AuthActivity.ACTION_SHARE, "", params, REQUEST_QZONE_SHARE);
    }

    private int startAuth(Activity activity, String action, String scope, Bundle params, int requestCode) {
        if (activity == null || !permissionGranted) {
            return -1;
        }
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra(AuthActivity.EXTRA_ACTION, action);
        intent.putExtra(AuthActivity.EXTRA_APP_ID, appId);
        intent.putExtra(AuthActivity.EXTRA_SCOPE, scope);
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }

    /**
     * Hands an AuthActivity result to the listener: RESULT_OK with a response is onComplete (or
     * onError when the response holds an error), anything else is onCancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(AuthActivity.EXTRA_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("ret", 0) != 0) {
                listener.onError(new UiError(json.optInt("ret"), json.optString("msg"), response));
            } else {
                listener.onComplete(json);
            }
        } catch (Exception e) {
            listener.onError(new UiError(-4, "response not JSON", response));
        }
        return true;
    }
}
