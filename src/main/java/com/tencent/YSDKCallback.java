/*
 * Receives the YSDK login, relation, wakeup, pay, crash-report and anti-addiction callbacks and
 * acts on them against the current activity. Failed logins go through RepeatLogin, which logs out
 * and shows a dialog whose button starts a guest login. A successful non-guest login starts the
 * anti-addiction timer. Anti-addiction results with ret 0 are passed to
 * MainActivity.onAntiAddictResult, and crash reports get a timestamped extra message.
 */
package com.tencent;

import android.util.Log;

import common.ui.Dialog;
import support.ui.Callback;

import com.bytedance.msdk.api.TToast;
import com.game.MainActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener, AntiRegisterWindowCloseListener {
    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        String message;
        // Only flags 3000, 3101 and 0 are handled; any other flag falls out of the switch with no
        // toast, dialog or retry.
        switch (userLoginRet.flag) {
            // Shows a network-failure prompt and restarts login through RepeatLogin.
            case 3000:
                message = "登入失败，请检查网络重新登录";
                RepeatLogin(message);
                return;
            // The account lacks real-name verification; this takes the same retry path as the
            // network failure, and only the text differs.
            case 3101:
                message = "您的账号没有进行实名认证，请完成实名认证后重试";
                RepeatLogin(message);
                return;
            case 0:
                // The toast appears for every successful login, guest or not, before the platform
                // check below.
                TToast.show(MainActivity.getCurrentActivity(), "登录成功，您的账号已经实名认证过");
                // 游客登录（平台 7）不启动防沉迷计时
                if (userLoginRet.platform != ePlatform.Guest.val()) {
                    YSDKApi.setAntiAddictGameStart();
                }
                return;
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {
        StringBuilder sb = new StringBuilder();
        sb.append("flag:" + userRelationRet.flag + "\n");
        sb.append("msg:" + userRelationRet.msg + "\n");
        sb.append("platform:" + userRelationRet.platform + "\n");
        if (userRelationRet.persons != null && userRelationRet.persons.size() > 0) {
            PersonInfo personInfo = userRelationRet.persons.firstElement();
            sb.append("UserInfoResponse json:").append("\n");
            sb.append("nick_name: ").append(personInfo.nickName).append("\n");
            sb.append("open_id: ").append(personInfo.openId).append("\n");
            sb.append("userId: ").append(personInfo.userId).append("\n");
            sb.append("gender: ").append(personInfo.gender).append("\n");
            sb.append("picture_small: ").append(personInfo.pictureSmall).append("\n");
            sb.append("picture_middle: ").append(personInfo.pictureMiddle).append("\n");
            sb.append("picture_large: ").append(personInfo.pictureLarge).append("\n");
            sb.append("provice: ").append(personInfo.province).append("\n");
            sb.append("city: ").append(personInfo.city).append("\n");
            sb.append("country: ").append(personInfo.country).append("\n");
        } else {
            sb.append("relationRet.persons is bad");
        }

    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {

    }

    @Override
    public void OnPayNotify(PayRet ret) {
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // No binary payload is attached to crash reports; only the text from
        // OnCrashExtMessageNotify is added.
        return null;
    }

    /**
     * 此处返回新的message信息
     */
    @Override
    public String OnCrashExtMessageNotify() {
        Log.d("YSDKDemoApi.TAG", "OnCrashExtMessageNotify called");

        Date now = new Date();
        // Formats in the device's default time zone, giving year-month-day then
        // hour:minute:second, 19 characters appended to the fixed text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "new Upload extra crashing message for bugly on " + dateFormat.format(now);
    }

    /**
     * 重复登录
     */
    public void RepeatLogin(String message) {
        // Logging out first clears the failed session, so the dialog's retry starts from a
        // signed-out state.
        YSDKApi.logout();
        Dialog.showDialog(MainActivity.getCurrentActivity(), "提示", message, new Callback() {
            @Override
            public void callBack() {
                // The retry is a guest login whatever platform the failed attempt used.
                YSDKApi.login(ePlatform.Guest);
            }
        });

    }


    /**
     * 防沉迷接口，登陆时间限制的回否结果
     */
    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        // Results with a nonzero ret are dropped here and never reach MainActivity.
        if (ret.ret == 0) {
            MainActivity.onAntiAddictResult(ret);
        }
    }

    /**
     * 游戏内防沉迷提示的回调接口
     */
    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        // Uses the same filter as onLoginLimitNotify: only ret 0 is passed on.
        if (ret.ret == 0) {
            MainActivity.onAntiAddictResult(ret);
        }
    }

    /**
     * 防沉迷实名认证关闭回调
     */
    @Override
    public void onWindowClose() {
        // Only prompts the player; nothing here calls logout or login, so logging in again is left
        // to the player.
        TToast.show(MainActivity.getCurrentActivity(), "请重新登录游戏");
    }
}
