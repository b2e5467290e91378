/*
 * Logs a guest (visitor) account in by sending a login-token request, then runs the server's
 * answer through the anti-addiction manager before saving, notifying and reporting it. clearLogin
 * posts LOGIN to a handler on a YsdkCore looper, the handler runs loginAsync, and loginAsync sends
 * a request built from the last stored guest record. LoginTokenCallback receives the response and
 * turns it into a GuestUserLoginRet, or into a delayed re-request through onVisitorSwitch and
 * RELOGIN. cachedLoginRet mirrors the stored record and listener receives every login
 * notification. onCreate must run first, since it creates the handler.
 */
package user.guest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sdk.base.lib.core.common.log.Logger2;
import app.modules.ModuleBase;
import app.modules.antiaddict.AntiAddictManager;
import app.modules.antiaddict.callback.AntiAddictCallback;
import app.modules.login.LoginReporter;
import app.login.user.UserModule;
import sdk.shell.lib.core.module.login.user.guest.db.GuestLoginDb;
import sdk.shell.lib.core.module.login.user.guest.request.LoginTokenRequest;
import sdk.shell.lib.core.module.login.user.guest.request.LoginTokenResponse;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;
import com.tencent.ysdk.shell.framework.request.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule extends ModuleBase implements UserModule {
    /**
     * Set by addUserListener; notifyGameLogin sends nothing while it is null, and
     * addRelationListener falls back to it when given null.
     */
    public UserListener listener;
    public Handler handler;
    private static final String TAG = "YSDK_USER_GUEST";
    /**
     * Message codes read by GuestHandler: clearLogin posts LOGIN, and onVisitorSwitch posts
     * RELOGIN.
     */
    private static final int LOGIN = 1;
    private static final int RELOGIN = 2;

    /**
     * Value put in ret for every failed or substituted result built here.
     */
    private static final int ERROR = 1;
    /**
     * Filled from the database by getGuestLoginRet, replaced by saveLoginRetToDb and set to null
     * by logout, which makes the next read go back to the database.
     */
    public GuestUserLoginRet cachedLoginRet = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.i(TAG, "GuestUserModule init start");

        // The handler must exist before login() or onVisitorSwitch post to it, so this module has to be
        // created before either is used.
        Looper looper = YsdkCore.getInstance().getLooper(0);
        handler = new GuestHandler(looper);

        Logger2.i(TAG, "GuestUserModule init end");
    }

    public class GuestHandler extends Handler {

        public GuestHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOGIN: {
                Logger2.i(TAG, "loginAsync");
                loginAsync();
                break;
            }
            case RELOGIN: {
                Object obj = msg.obj;
                // A RELOGIN message is acted on only when obj holds a GuestUserLoginRet; arg1
                // carries the delay.
                if (obj instanceof GuestUserLoginRet) {
                    requestRelogin((GuestUserLoginRet) obj, msg.arg1);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * timestamp is the request time in seconds, later passed to reportGuestLogin; clearOnFail is
     * true only for relogin requests and goes to both checkLogin and the failure branch.
     */
    public class LoginTokenCallback implements ResponseCallback {
        public long timestamp = 0;
        public boolean clearOnFail = false;

        public LoginTokenCallback(long timestamp, boolean clearOnFail) {
            super();
            this.timestamp = timestamp;
            this.clearOnFail = clearOnFail;
        }

        @Override
        public void onResponse(Object result) {
            handleTokenResult((LoginTokenResponse) result);
        }

        /**
         * A response with ret 0 becomes a GuestUserLoginRet; any other ret becomes an error result
         * that is notified and reported but never saved.
         */
        public void handleTokenResult(final LoginTokenResponse response) {
            Logger2.i("YSDK_LOGIN_GUEST", "check token ret " + response.ret + " , flag " + response.flag);
            if (response.ret == 0) {
                // Captured by every anti-addiction callback below, so each branch edits and
                // notifies this same object.
                GuestUserLoginRet loginRet = new GuestUserLoginRet();
                loginRet.setFromResponse(response);
                // When the anti-addiction check takes over, the result arrives through the callback
                if (AntiAddictManager.getInstance().checkLogin(response.getOpenId(), response.getAccessToken(), new AntiAddictCallback() {

                    @Override
                    public void onInstructions(AntiAddictRet antiAddictRet) {
                        // Keeps the server's ret and flag, unlike onPassed, and still saves and
                        // notifies like a pass.
                        saveLoginRetToDb(loginRet);
                        notifyGameLogin(loginRet);
                        reportGuestLogin(loginRet, timestamp);
                    }

                    @Override
                    public void onPassed() {
                        // Overwrites the server values with a plain success, so the result is
                        // reported as success because flag is 0.
                        loginRet.ret = 0;
                        loginRet.flag = 0;
                        loginRet.msg = "visitor login";
                        saveLoginRetToDb(loginRet);
                        notifyGameLogin(loginRet);
                        reportGuestLogin(loginRet, timestamp);
                    }

                    @Override
                    public void onUnregistered() {
                        // Not saved to the database, so the cache and stored record keep the
                        // previous guest login.
                        loginRet.ret = ERROR;
                        loginRet.flag = 3101;
                        loginRet.msg = "user not register realname";
                        notifyGameLogin(loginRet);
                        reportGuestLogin(loginRet, timestamp);
                    }

                    @Override
                    public void onNeedRegister() {
                        loginRet.ret = ERROR;
                        loginRet.flag = 3103;
                        loginRet.msg = "user need register realname";
                        notifyGameLogin(loginRet);
                        reportGuestLogin(loginRet, timestamp);
                    }

                    @Override
                    public void onVisitorSwitch(int delay) {
                        // what = 2 is RELOGIN. The handler sends this result back through
                        // requestRelogin, which hands the delay to the request.
                        Message message = new Message();
                        message.what = RELOGIN;
                        message.arg1 = delay;
                        message.obj = loginRet;
                        handler.sendMessage(message);
                    }
                }, this.clearOnFail)) {
                } else {
                    // When checkLogin returns false, the server's values are taken as final,
                    // without any callback.
                    saveLoginRetToDb(loginRet);
                    notifyGameLogin(loginRet);

                    reportGuestLogin(loginRet, timestamp);
                }
            } else {
                GuestUserLoginRet loginRet = new GuestUserLoginRet();
                loginRet.ret = ERROR;
                // The server's flag moves into errorCode under a fixed flag; for example, a
                // response with flag 5 gives flag 100105 and errorCode 5.
                loginRet.flag = 100105;
                loginRet.errorCode = response.flag;
                loginRet.msg = response.msg;
                notifyGameLogin(loginRet);
                reportGuestLogin(loginRet, timestamp);
                // Anti-addiction state is cleared only for failed relogin requests, never after a
                // first login.
                if (this.clearOnFail) {
                    AntiAddictManager.getInstance().clearAntiAddict();
                }
            }
        }
    }

    @Override
    public UserLoginRet getCurrentLogin() {
        // Returns a new, empty result, not cachedLoginRet.
        return new GuestUserLoginRet();
    }

    @Override
    public Object getLoginState() {
        // The same value 7 that toUserLoginRet, addRelationListener and reportGuestLogin use as
        // the platform.
        return 7;
    }

    @Override
    public WakeupRet parseWakeup(Intent intent) {
        Logger2.i("YSDK_DOCTOR", "Guest OK-handleIntent");
        // Guest login takes nothing from a wakeup intent, so callers always get null.
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return false;
    }

    @Override
    public void refreshLogin() {
        Logger2.i("YSDK_DOCTOR", "Guest OK-loginWithLaunchRecord");
    }

    @Override
    public void setAutoLogin(boolean force) {
        Logger2.i("YSDK_DOCTOR", "Guest OK-loginWithLocalRecord");
    }

    @Override
    public void setLoginRet(UserLoginRet ret) {
        Logger2.i("YSDK_DOCTOR", "Guest not support loginWithCloudRecord");
    }

    @Override
    public UserLoginRet getLastLogin() {
        Logger2.i("YSDK_DOCTOR", "Guest OK-getLoginRecord");
        // Goes through the cache, so the database is read only until a record has been cached.
        GuestUserLoginRet rawLoginRet = getGuestLoginRet();
        return toUserLoginRet(rawLoginRet);
    }

    public final GuestUserLoginRet getGuestLoginRet() {
        Logger2.i(TAG, "getGuestLoginRet");
        // If the database returns null, the cache stays null and the next call reads the database
        // again.
        if (cachedLoginRet == null) {
            cachedLoginRet = readLastLoginRetFromDb();
        }
        return cachedLoginRet;
    }

    @Override
    public void addRelationListener(UserRelationListener listener) {
        Logger2.i("YSDK_DOCTOR", "Guest OK-queryUserInfo");
        UserRelationRet ret = new UserRelationRet();
        // The reply is fixed, with ret 1 and flag 3201, whatever the request.
        ret.info_type = 1;
        ret.platform = 7;
        ret.ret = 1;
        ret.flag = 3201;
        if (listener != null) {
            Logger2.debug("notify relation to :" + listener.toString());
            listener.OnRelationNotify(ret);
        } else
            this.listener.OnRelationNotify(ret);
    }

    @Override
    public void clearLogin() {
        Logger2.i("YSDK_DOCTOR", "Guest OK-login");
        // Only posts LOGIN, so the request itself is sent later on the handler's looper thread.
        Message message = new Message();
        message.what = LOGIN;
        handler.sendMessage(message);
    }

    public final void loginAsync() {
        Logger2.i("YSDK_DOCTOR", "Guest OK-loginAsync");
        Logger2.i("YSDK_LOGIN_GUEST", "request guest login");
        // Seconds, not milliseconds; for example, 5,500 ms becomes 5.
        long currentTime = System.currentTimeMillis() / 1000L;
        // clearOnFail is false, so a failed first login leaves the anti-addiction state as it is.
        LoginTokenCallback callback = new LoginTokenCallback(currentTime, false);
        UserLoginRet guestLoginRet = getGuestLoginRet();
        // Reuses the open_id and registration channel of the last stored record, so a returning
        // guest asks for the same account.
        LoginTokenRequest request = new LoginTokenRequest(guestLoginRet.open_id, guestLoginRet.getRegChannel(),
                callback);
        RequestManager.getInstance().send(request);
        // Reports that the request started; its result is reported later by reportGuestLogin.
        LoginReporter.report(0, "1", ePlatform.Guest);
    }

    public final GuestUserLoginRet readLastLoginRetFromDb() {
        Logger2.i(TAG, "read Last GuestUserLoginRet Form DB");
        return GuestLoginDb.readLast();
    }

    public final UserLoginRet toUserLoginRet(GuestUserLoginRet rawLoginRet) {
        Logger2.i(TAG, "GuestUserLoginRet2UserLoginRet");
        // The token is added only when rawLoginRet is non-null, and it carries guestUid as type 5.
        UserLoginRet ret = new UserLoginRet(rawLoginRet);
        ret.platform = 7;
        if (rawLoginRet != null) {
            UserToken accessToken = new UserToken();
            accessToken.type = 5;
            accessToken.value = rawLoginRet.guestUid;
            ret.token.add(accessToken);
        }
        return ret;
    }

    public final void requestRelogin(GuestUserLoginRet loginRet, int delay) {
        // Only the loginRet argument is checked; the request is built from the stored record, not
        // from loginRet.
        if (loginRet != null) {
            long currentTime = System.currentTimeMillis() / 1000L;
            LoginTokenCallback callback = new LoginTokenCallback(currentTime, true);
            UserLoginRet rawLoginRet = getGuestLoginRet();
            LoginTokenRequest request = new LoginTokenRequest(rawLoginRet.open_id, rawLoginRet.getRegChannel(),
                    callback);
            // The delay comes from onVisitorSwitch through msg.arg1.
            request.setDelay(delay);
            RequestManager.getInstance().send(request);
        }
    }

    public final void reportGuestLogin(GuestUserLoginRet ret, long timestamp) {
        Logger2.debug("reportGuestLogin");
        Map<String, String> extras = new HashMap<String, String>();

        // Every put is inside the try, so one failing getter stops the remaining keys but not the
        // report; keys added before the exception are still sent.
        try {
            extras.put("isFirst", String.valueOf(ret.getUserType()));
            extras.put("channel", YsdkCore.getInstance().getChannel());
            extras.put("regChannel", ret.getRegChannel());
            extras.put("offerid", YsdkCore.getInstance().getOfferId());
            extras.put("loginPlatform", "guest");
            extras.put("loginType", "6");
            extras.put("loginErrorCode", String.valueOf(ret.flag));
            extras.put("loginResponseErrorCode", String.valueOf(ret.errorCode));
            extras.put("loginIsVisitor", AntiAddictManager.getInstance().isVisitor() ? "1" : "0");
            Logger2.debug("loginIsVisitor" + (AntiAddictManager.getInstance().isVisitor() ? "1" : "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // flag, not ret, decides success: onPassed (flag 0) is reported as success, but
        // onInstructions with a nonzero server flag is reported as failure.
        int retCode = ret.flag;
        String retMsg = ret.msg;
        String openId = ret.open_id;
        int platform = 7;
        ReportPolicy policy = ReportPolicy.Click;
        if (retCode == 0) {
            ErrorReporter.reportSuccess(retCode, retMsg, platform, openId, extras, timestamp, true, policy, "");
        } else {
            ErrorReporter.reportFailure(retCode, retMsg, platform, openId, extras, timestamp, true, policy, "");
        }
    }

    public final void notifyGameLogin(GuestUserLoginRet loginRet) {
        // A null result is replaced with flag 3000, so the listener is still told something.
        if (loginRet == null) {
            loginRet = new GuestUserLoginRet();
            loginRet.ret = ERROR;
            loginRet.flag = 3000;
            loginRet.msg = "notify game login ret is null";
        }
        // Every notified result gets login type 0, whichever branch built it.
        loginRet.setLoginType(0);
        if (listener != null) {
            if (loginRet != null) {
                Logger2.i("YSDK_LOGIN_GUEST", "login notify ret " + loginRet.ret + " , flag " + loginRet.flag);
                UserLoginRet userLoginRet = toUserLoginRet(loginRet);
                listener.OnLoginNotify(userLoginRet);
            }
        }
    }

    public final boolean saveLoginRetToDb(GuestUserLoginRet loginRet) {
        Logger2.i(TAG, "save saveGuestLoginRetToDB To DB");
        // The cache is updated before the write, so it holds the new result even when save returns
        // false.
        cachedLoginRet = loginRet;
        return GuestLoginDb.save(loginRet);
    }

    @Override
    public void logout() {
        Logger2.i(TAG, "Guest OK-logout");
        // Deletes every stored guest record; with the cache set to null, the next getGuestLoginRet
        // reads an empty database.
        int userNum = GuestLoginDb.deleteAll();
        cachedLoginRet = null;
        Logger2.debug("logoutAsync userNum:" + userNum);
    }

    @Override
    public void addUserListener(UserListener callback) {
        Logger2.i("YSDK_DOCTOR", "Guest OK-setUserListener");
        // Replaces any earlier listener, since only one is kept.
        this.listener = callback;
    }

    @Override
    public void checkLogin() {
        Logger2.i("YSDK_DOCTOR", "Guest WX not support this kind of login");
    }
}
