/*
 * A singleton applies each login's judgement and runs the play-time countdown that its remainTime
 * sets. Each judgement goes through setLimit, which stops a running count and marks the game as
 * not started. setGameStart and the foreground and background calls then start and pause a delayed
 * task on the main looper. When the remaining time runs out, that task sends the time-limit
 * notice. Pauses subtract the uptime already counted.
 */
package app.modules.antiaddict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.modules.antiaddict.callback.AntiAddictCallback;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONObject;

/**
 * Applies the anti-addiction judgement that login replies carry and counts the play time it allows.
 * judgeLoginData: {"realName": 0|1, "visitorSwitch": n, "title": "", "content": "", "remainTime": seconds};
 * visitorLoginData answers a visitor re-check: {"remainTime": seconds}. Results reach the game's listeners.
 */
public class AntiAddictManager {
    private static final String TAG = "YSDK_ANTI_ADDICT";
    private static volatile AntiAddictManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AntiAddictListener antiAddictListener;
    private AntiRegisterWindowCloseListener windowCloseListener;
    private boolean visitor;
    // play time left in ms; -1 when the judgement sets no limit
    private long remainMillis = -1;
    private boolean gameStarted;
    private boolean foreground = true;
    /**
     * Uptime at which the current count began, or -1 while not counting; it keeps startCounting
     * from posting the task twice.
     */
    private long countingSince = -1;

    private final Runnable timeLimitTask = new Runnable() {
        @Override
        public void run() {
            // The count ends at zero; a later onAppForeground finds remainMillis 0 and posts the
            // task again with no delay.
            countingSince = -1;
            remainMillis = 0;
            AntiAddictRet ret = new AntiAddictRet();
            ret.ret = 0;
            ret.msg = "time limit";
            ret.title = "健康游戏提示";
            ret.content = "您今日的游戏时间已用完";
            Logger2.info(TAG, "time limit " + ret);
            if (antiAddictListener != null) {
                antiAddictListener.onTimeLimitNotify(ret);
            }
        }
    };

    public static AntiAddictManager getInstance() {
        if (instance == null) {
            synchronized (AntiAddictManager.class) {
                if (instance == null) {
                    instance = new AntiAddictManager();
                }
            }
        }
        return instance;
    }

    public void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    /**
     * Returns true when the judgement takes the login over: its outcome then arrives through the
     * callback. False lets the caller save and notify the login itself. recheck marks the reply to a
     * visitor re-check.
     */
    public boolean checkAntiAddict(JSONObject judgeLoginData, JSONObject visitorLoginData, AntiAddictCallback callback,
                                   boolean recheck) {
        // A visitor re-check reply is taken before any judgement: it only sets the limit and
        // passes the login through the callback.
        if (visitorLoginData != null) {
            visitor = true;
            setLimit(visitorLoginData);
            callback.onPassed();
            return true;
        }
        visitor = false;
        // No judgement means no limit (remainMillis -1), and the caller handles the login.
        if (judgeLoginData == null) {
            setLimit(null);
            return false;
        }
        setLimit(judgeLoginData);
        // A missing realName counts as 1, registered; only an explicit 0 leads to the register
        // branches.
        if (judgeLoginData.optInt("realName", 1) == 0) {
            int visitorSwitch = judgeLoginData.optInt("visitorSwitch", 0);
            // A re-check reply reports the user as unregistered. Otherwise a positive
            // visitorSwitch offers visitor play with that value, and failing both the register
            // window is shown.
            if (recheck) {
                callback.onUnregistered();
            } else if (visitorSwitch > 0) {
                callback.onVisitorSwitch(visitorSwitch);
            } else {
                callback.onNeedRegister();
                showRegisterWindow();
            }
            return true;
        }
        // A registered user with content text gets it as a login-limit notice, both in the
        // callback and at the game's listener. Empty content lets the caller finish the login.
        String content = judgeLoginData.optString("content");
        if (!TextUtils.isEmpty(content)) {
            AntiAddictRet ret = new AntiAddictRet();
            ret.ret = 0;
            ret.msg = "login limit";
            ret.title = judgeLoginData.optString("title");
            ret.content = content;
            callback.onInstructions(ret);
            if (antiAddictListener != null) {
                antiAddictListener.onLoginLimitNotify(ret);
            }
            return true;
        }
        return false;
    }

    /**
     * Guest logins carry no real name: they count as visitor logins, which the guest module then
     * saves and notifies itself.
     */
    public boolean checkLogin(String openId, String accessToken, AntiAddictCallback callback, boolean clearOnFail) {
        Logger2.info(TAG, "guest login as visitor " + openId);
        visitor = true;
        // A guest gets no time limit: remainMillis stays -1, so no countdown starts.
        setLimit(null);
        return false;
    }

    /**
     * Drops the state of the last judgement, after a failed re-check.
     */
    public void clearAntiAddict() {
        visitor = false;
        setLimit(null);
    }

    public boolean isVisitor() {
        return visitor;
    }

    /**
     * The game has started after a login: the allowed play time counts down while in foreground.
     */
    public void setGameStart() {
        gameStarted = true;
        // Counting begins only while in the foreground and when the last judgement set a limit.
        startCounting();
    }

    public void onAppForeground() {
        foreground = true;
        startCounting();
    }

    public void onAppBackground() {
        foreground = false;
        stopCounting();
    }

    private void setLimit(JSONObject data) {
        stopCounting();
        // A new judgement needs a new setGameStart before its time counts.
        gameStarted = false;
        // remainTime is in seconds, so 3600 gives 3600000 ms. A missing key gives -1, no limit,
        // and 0 gives a limit that fires as soon as counting starts.
        remainMillis = data != null && data.has("remainTime") ? data.optLong("remainTime") * 1000L : -1;
    }

    private void startCounting() {
        // Nothing is posted when not started, in the background, without a limit, or already
        // counting.
        if (!gameStarted || !foreground || remainMillis < 0 || countingSince >= 0) {
            return;
        }
        countingSince = SystemClock.uptimeMillis();
        handler.postDelayed(timeLimitTask, remainMillis);
    }

    private void stopCounting() {
        if (countingSince < 0) {
            return;
        }
        handler.removeCallbacks(timeLimitTask);
        // Subtracts the time counted so far, never going below zero: with 600000 ms left and a
        // pause 240000 ms after the start, 360000 ms remain for the next start.
        remainMillis = Math.max(0, remainMillis - (SystemClock.uptimeMillis() - countingSince));
        countingSince = -1;
    }

    private void showRegisterWindow() {
        final Activity activity = YsdkCore.getInstance().getActivity();
        // Without an activity no window is shown, so the window-close listener is not called.
        if (activity == null) {
            return;
        }
        // The dialog is built on the UI thread, whatever thread reached this point.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("实名认证")
                        .setMessage("根据国家规定，请完成实名认证后进入游戏")
                        .setPositiveButton("确定", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Every way the dialog closes, its button included, reaches the
                                // window-close listener.
                                if (windowCloseListener != null) {
                                    windowCloseListener.onWindowClose();
                                }
                            }
                        })
                        .show();
            }
        });
    }
}
