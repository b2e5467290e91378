/*
 * Connects the game to the QQ, WX, guest and cloud login managers. onCreate registers one listener
 * per manager, and each result flag is mapped to the code the game receives. Login, wakeup and
 * relation results are posted to a Handler on the YSDK looper, which calls userListener or a
 * fallback call when no listener is set. Login results are also passed at once to the LoginManager
 * listeners. Launch intents set wakeupPlatform and loginType, onActivityResume acts on loginType,
 * and login calls, login results and logout update loginPlatform. onCreate must run before
 * anything else, because it creates the handler and picks the starting platform from the stored
 * records.
 */
package app.login.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sdk.base.lib.core.common.log.Logger2;
import app.base.util.StringUtils;
import app.modules.ModuleBase;
import sdk.runtime.core.base.module.channel.ChannelManager;
import app.prileria.login.PrileRiaManager;
import sdk.runtime.core.base.module.sandbox.stat.StatReporter;
import app.cloud.login.LoginListener;
import app.user.LoginManager;
import sdk.runtime.core.base.module.user.UserService;
import auth.freelogin.FreeLoginManager;
import sdk.runtime.core.base.module.user.impl.guest.GuestLoginManager;
import sdk.runtime.core.base.module.user.impl.qq.QqLoginManager;
import sdk.runtime.core.base.module.user.impl.report.LoginReporter;
import sdk.runtime.core.base.module.user.impl.wx.WxLoginManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// 用户模块：管理QQ、微信、游客及云登录，并把结果回调给游戏
public class UserServiceModule extends ModuleBase implements UserService {
    /**
     * The game's callback, set through setUserListener. While it is null, the three notify*Async
     * methods pass results to the fallback call `a.a.a.a.c.v.e.a` instead, and tryAutoLoginByYsdk
     * returns without logging in.
     */
    public UserListener userListener = null;
    /**
     * Created in onCreate. notifyGameLogin, notifyWakeup and handleRelationRet post through it, so
     * they can only run after onCreate.
     */
    public Handler handler = null;
    // 当前登录平台
    public ePlatform loginPlatform = ePlatform.None;
    /**
     * Set in handleLaunchIntent from the platform of the handled wakeup. resolveLoginFlag uses it
     * to pick the launch record, and loginWithCloudOrRecord uses it to pick which manager relogs
     * in.
     */
    public ePlatform wakeupPlatform = ePlatform.None;

    // 记录拉起平台
    public ePlatform handlePlatform = null;

    // 任务拉起数据接收处理过程中产生的登录逻辑类型
    public int loginType = 103001;

    /**
     * Set to true only after YSDKApi.autoLogin has been called, and never cleared here, so each
     * module instance auto-logs in through YSDK at most once.
     */
    public boolean autoLoginDone = false;

    public UserServiceModule() {
        moduleName = "user";
    }

    /**
     * Static forwarder to mapQqFlag, called by QqLoginListener with the enclosing instance as
     * owner.
     */
    public static int mapQqLoginFlag(UserServiceModule owner, int flag) {
        return owner.mapQqFlag(flag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.i("YSDK.UserModule", "UserModule init start");

        // handler 绑定YSDK的Looper线程
        Looper looper = com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getLooper(0);
        // Messages posted to this handler run handleMessage on the looper that YsdkCore returns
        // for index 0. Game callbacks therefore run on that thread, not on the thread that posted
        // them.
        handler = new UserHandler(looper);

        // Each manager gets its own listener, so a result can be mapped with that platform's flag
        // rules before it reaches the game. FreeLoginManager gets YsdkLoginListener through
        // setUserListener rather than setLoginListener.
        QqLoginListener qqLoginListener = new QqLoginListener();
        QqLoginManager.getInstance().setLoginListener(qqLoginListener);

        WxLoginListener wxLoginListener = new WxLoginListener();
        WxLoginManager.getInstance().setLoginListener(wxLoginListener);

        GuestLoginListener guestLoginListener = new GuestLoginListener();
        GuestLoginManager.getInstance().setLoginListener(guestLoginListener);

        YsdkLoginListener ysdkLoginListener = new YsdkLoginListener();
        FreeLoginManager.getInstance().setUserListener(ysdkLoginListener);

        //本地记录的登录信息
        UserLoginRet qqLoginRet = QqLoginManager.getInstance().getLoginInfo();
        // A stored record counts only when its ret is 0. If both records count, the larger
        // update_timestamp wins and a tie goes to WX, so QQ at 200 against WX at 150 gives QQ. If
        // neither counts, loginPlatform stays None.
        UserLoginRet wxLoginRet = WxLoginManager.getInstance().getAuthInfo();
        //取上次登录的平台，时间最新的
        if (qqLoginRet.ret == 0 && wxLoginRet.ret != 0) {
            loginPlatform = ePlatform.QQ;
        } else if (qqLoginRet.ret != 0 && wxLoginRet.ret == 0) {
            loginPlatform = ePlatform.WX;
        } else if(qqLoginRet.ret == 0 && wxLoginRet.ret == 0){
            // 两个都有登录记录，比较记录的时间戳
            if (qqLoginRet.update_timestamp > wxLoginRet.update_timestamp) {
                loginPlatform = ePlatform.QQ;
            } else {
                loginPlatform = ePlatform.WX;
            }
        }
        Logger2.i("YSDK.UserModule", "mLoginPlatform= " + loginPlatform.pfStr());
        Logger2.i("YSDK.UserModule", "UserModule init end：" + loginPlatform.platformStr());
    }

    @Override
    public void onActivityAttach(Activity activity) {

    }

    // 只触发一次YSDK自动登录，需要已设置回调
    public final void tryAutoLoginByYsdk() {
        // Called from setUserListener. Each guard returns without setting autoLoginDone, so a call
        // made before YSDK is initialized or before a listener exists can be retried by a later
        // setUserListener call.
        if (autoLoginDone) {
            return;
        }
        if (!com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isInitialized()) {
            return;
        }

        if (!com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isAutoLoginByYsdk()) {
            return;
        }

        if (userListener == null) {
            return;
        }
        Logger2.i("YSDK_LOGIN", "autologinByYSDK");
        YSDKApi.autoLogin();
        autoLoginDone = true;
    }

    /**
     * Decides how a launch relates to the local login by comparing open_ids, and returns the code
     * from combineLoginFlag. For example, loginPlatform QQ with open_id "A" and a wakeup from QQ
     * with "A" give 103002, while "A" against "B" gives 103003.
     */
    public final int resolveLoginFlag() {
        if (loginPlatform == ePlatform.None && wakeupPlatform == ePlatform.None) {
            //本地没有登录记录也没被唤醒
            return 103001;
        }
        UserLoginRet localLoginRet = null;
        UserLoginRet launchRecord = null;

        if (loginPlatform == ePlatform.QQ) {
            localLoginRet = QqLoginManager.getInstance().getLoginInfo();
        } else if (loginPlatform == ePlatform.WX) {
            localLoginRet = WxLoginManager.getInstance().getAuthInfo();
        }
        // The local record is the login platform's, the launch record the wakeup platform's. For
        // QQ the local record comes from getLoginInfo and the launch record from getAuthInfo. For
        // WX the two sources are swapped. A Guest or None platform leaves its record null.
        if (wakeupPlatform == ePlatform.QQ) {
            launchRecord = QqLoginManager.getInstance().getAuthInfo();
        } else if (wakeupPlatform == ePlatform.WX) {
            launchRecord = WxLoginManager.getInstance().getLoginInfo();
        }

        boolean localVaild = false; // 正向，本地有记录为true，否则为false;
        boolean launchVaild = false; // 被动，是否有拉起，否则为false
        boolean sameUser = false; // 两者比较，相同为true，否则为false

        // A null record or an empty open_id counts as no record, and sameUser can be true only
        // when both records are valid.
        localVaild = (localLoginRet != null && !StringUtils.isEmpty(localLoginRet.open_id));
        launchVaild = (launchRecord != null && !StringUtils.isEmpty(launchRecord.open_id));
        sameUser = (localVaild && launchVaild && localLoginRet.open_id.equals(launchRecord.open_id));

        Logger2.i("YSDK.UserModule", "localVaild:" + localVaild + ";launchVaild:" + launchVaild + ";sameUser:" + sameUser);
        return combineLoginFlag(localVaild, launchVaild, sameUser);
    }

    @Override
    public void autoLogin() {
        // Passes false, unlike tryAutoLogin, which passes true and first checks the auto-login
        // config switch.
        loginWithLocalRecord(false);
    }

    @Override
    public void onActivityResume(Activity activity) {
        Logger2.i("YSDK_DOCTOR", "onResume:" + loginType);

        Logger2.i("YSDK_LOGIN_CORE", "onResume login type " + loginType);
        // Only 103002, set by handleLaunchIntent, starts a login on resume. Resetting loginType to
        // 103004 afterwards keeps later resumes from logging in again for the same launch.
        if (loginType == 103002) { //login
            loginWithCloudOrRecord();
        }

        loginType = 103004;
    }

    @Override
    public void handleLaunchIntent(Intent intent) {
        Logger2.i("YSDK_DOCTOR", "handleIntent");
        // With no intent or no extras there is nothing to handle. handlePlatform is filled with
        // None only when unset, so a platform recorded by an earlier launch is kept.
        if (intent == null || intent.getExtras() == null) {
            // 本地登录
            Logger2.i("YSDK.UserModule", "not start from special platform, local login");
            Logger2.i("YSDK_LOGIN_CORE", "local login");
            if (handlePlatform == null) {
                handlePlatform = ePlatform.None;
            }
            loginType = 103004;
            return;
        }

        // 打印出拉起数据
        Logger2.logIntent("YSDK_DOCTOR", intent);

        // The QQ manager gets the first chance at the intent, and WX sees it only when QQ returns
        // null.
        WakeupRet wakeupRet = QqLoginManager.getInstance().handleIntent(intent);

        // QQ未处理时交给微信处理
        if (wakeupRet == null) {
            Logger2.i("YSDK.UserModule", "qq login handle intent is null");
            wakeupRet = WxLoginManager.getInstance().handleIntent(intent);
        }

        // 两个都没有处理，就是非任务拉起了
        if (wakeupRet == null) {
            Logger2.w("YSDK.UserModule", "wx handleIntent ret is null");
            if (handlePlatform == null) {
                handlePlatform = ePlatform.None;
            }

            Logger2.i("YSDK_LOGIN_CORE", "qq wx not handle intent");
            loginType = 103004;
            return;
        }
        Logger2.i("YSDK.UserModule", wakeupRet.toString());

        // 记录拉起平台
        UserServiceModule.this.wakeupPlatform = ePlatform.getEnum(wakeupRet.platform);
        // handlePlatform keeps the first platform recorded. Later wakeups update wakeupPlatform
        // but not handlePlatform.
        if (handlePlatform == null) {
            handlePlatform = wakeupPlatform;
        }

        // The flag is kept in a local because notifyWakeup below overwrites wakeupRet.flag with
        // its mapped 33xx code. loginType must get the unmapped value that onActivityResume
        // compares against 103002. Any flag other than 103002 or 103004 is recomputed from the
        // stored records and written back before mapping, so 103001 from the manager may become
        // 103003.
        int flag = wakeupRet.flag;
        if (103004 != wakeupRet.flag && 103002 != wakeupRet.flag) {
            flag = resolveLoginFlag();
            wakeupRet.flag = flag;
        }

        // 回调游戏平台的唤起
        notifyWakeup(wakeupRet);

        // 记录登录类型
        loginType = flag;

        Logger2.i("YSDK_LOGIN_CORE", "login from special platform " + wakeupPlatform.name() + " , loginType " + loginType);
        Logger2.i("YSDK.UserModule", "mWakeUpLoginType:" + loginType);
    }

    /**
     * Mapping changes the caller's object in place, so 103003 becomes 3303 before the message is
     * posted. A null wakeupRet is still posted with what 2 and reaches notifyGameWakeupAsync.
     */
    public final void notifyWakeup(WakeupRet wakeupRet) {
        if (wakeupRet != null) {
            wakeupRet.flag = mapWakeupFlag(wakeupRet.flag);
        }

        Message msg = new Message();
        msg.what = 2;
        msg.obj = wakeupRet;
        handler.sendMessage(msg);
    }

    /**
     * The relation result is posted with what 3 before any avatar caching. The avatar cache is
     * written only for a successful query with info_type 1, from the first person. Any exception
     * while reading that person is caught and printed, so the callback already posted is not
     * affected.
     */
    public final void handleRelationRet(UserRelationRet ret) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = ret;
        handler.sendMessage(msg);

        // 查询到自己的信息时，记录昵称和头像
        if (ret.ret == 0 && 1 == ret.info_type) {
            try {
                PersonInfo info = (PersonInfo) ret.persons.firstElement();
                com.tencent.ysdk.shell.framework.AvatarCache.getInstance().setAvatar(info.openId, info.nickName, info.pictureMiddle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both QQ and FreeLoginManager receive every activity result, whatever the first one
        // returns. The returned booleans are only logged.
        boolean ret;
        if (com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isDebugMode()) {
            Logger2.logIntent("YSDK_DOCTOR", data);
        }
        ret = QqLoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        Logger2.i("YSDK_DOCTOR", "QQLogin onActivityResult:" + ret);

        ret = FreeLoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        Logger2.i("YSDK_DOCTOR", "QQLogin onActivityResult:" + ret);
    }

    /**
     * Static setter used by the inner listeners; returns the value just stored.
     */
    public static ePlatform setLoginPlatform(UserServiceModule owner, ePlatform platform) {
        owner.loginPlatform = platform;
        return owner.loginPlatform;
    }

    /**
     * Maps the QQ flag first, so the game, the reporter and the channel all see the mapped code.
     * On 0 the platform becomes QQ and AutoLoginTask starts; on any other code the timer task
     * named YSDKAutoLogin is stopped. dispatchLoginRet ends in notifyGameLogin, which sets
     * loginPlatform again from ret.platform.
     */
    public class QqLoginListener implements UserListener {

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            ret.flag = mapQqLoginFlag(UserServiceModule.this, ret.flag);
            if (ret.flag == 0) {
                setLoginPlatform(UserServiceModule.this, ePlatform.QQ);
                com.tencent.ysdk.shell.framework.timer.TaskTimerManager.getInstance().start(new AutoLoginTask());
            } else {
                com.tencent.ysdk.shell.framework.timer.TaskTimerManager.getInstance().stop("YSDKAutoLogin");
            }
            dispatchLoginRet(UserServiceModule.this, ret);
            LoginReporter.getInstance().reportLogin(ret);
            ChannelManager.getInstance().onLoginResult(ret);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            ret.flag = mapRelationFlag(UserServiceModule.this, ret.flag);
            notifyRelationFromListener(UserServiceModule.this, ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            notifyWakeupFromListener(UserServiceModule.this, ret);
        }
    }

    /**
     * Same flow as QqLoginListener, but flags go through mapWxFlag and a success records WX as the
     * login platform.
     */
    public class WxLoginListener implements UserListener {

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            ret.flag = UserServiceModule.this.mapWxFlag(ret.flag);
            if (ret.flag == 0) {
                setLoginPlatform(UserServiceModule.this, ePlatform.WX);
                com.tencent.ysdk.shell.framework.timer.TaskTimerManager.getInstance().start(new AutoLoginTask());
            } else {
                com.tencent.ysdk.shell.framework.timer.TaskTimerManager.getInstance().stop("YSDKAutoLogin");
            }
            dispatchLoginRet(UserServiceModule.this, ret);
            LoginReporter.getInstance().reportLogin(ret);
            ChannelManager.getInstance().onLoginResult(ret);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            ret.flag = mapRelationFlag(UserServiceModule.this, ret.flag);
            notifyRelationFromListener(UserServiceModule.this, ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            notifyWakeupFromListener(UserServiceModule.this, ret);
        }
    }

    /**
     * A guest success records Guest, but unlike QQ and WX it never starts AutoLoginTask: the
     * YSDKAutoLogin task is stopped on every result. The login reporter and channel manager are
     * not told of guest results.
     */
    public class GuestLoginListener implements UserListener {

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            ret.flag = mapGuestLoginFlag(UserServiceModule.this, ret.flag);
            if (ret.flag == 0) {
                setLoginPlatform(UserServiceModule.this, ePlatform.Guest);
            }
            com.tencent.ysdk.shell.framework.timer.TaskTimerManager.getInstance().stop("YSDKAutoLogin");
            dispatchLoginRet(UserServiceModule.this, ret);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            ret.flag = mapRelationFlag(UserServiceModule.this, ret.flag);
            notifyRelationFromListener(UserServiceModule.this, ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            notifyWakeupFromListener(UserServiceModule.this, ret);
        }
    }

    /**
     * Cloud login results are mapped with mapCloudFlag, and the YSDKAutoLogin task is stopped on
     * every result. No platform is set here: notifyGameLogin takes it from ret.platform. The
     * result is reported but not passed to ChannelManager.
     */
    public class YsdkLoginListener implements UserListener {

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            ret.flag = mapCloudLoginFlag(UserServiceModule.this, ret.flag);
            Logger2.i("YSDK_LOGIN", "UserModule#OnLoginNotify>>>flag:" + ret.flag);
            com.tencent.ysdk.shell.framework.timer.TaskTimerManager.getInstance().stop("YSDKAutoLogin");
            dispatchLoginRet(UserServiceModule.this, ret);
            LoginReporter.getInstance().reportLogin(ret);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            ret.flag = mapRelationFlag(UserServiceModule.this, ret.flag);
            notifyRelationFromListener(UserServiceModule.this, ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            notifyWakeupFromListener(UserServiceModule.this, ret);
        }
    }

    /**
     * Leads to notifyGameLogin, which posts the result to the game through the handler and also
     * calls the LoginManager listeners.
     */
    public static void dispatchLoginRet(UserServiceModule owner, UserLoginRet ret) {
        owner.notifyGameLogin(ret);
    }

    /**
     * Called from handleMessage on the handler thread for what 3.
     */
    public static void dispatchRelationRet(UserServiceModule owner, UserRelationRet ret) {
        owner.notifyGameRelationAsync(ret);
    }

    /**
     * Called from handleMessage on the handler thread for what 2.
     */
    public static void dispatchWakeupRet(UserServiceModule owner, WakeupRet wakeupRet) {
        owner.notifyGameWakeupAsync(wakeupRet);
    }

    /**
     * Forwards to mapRelationFlagValue, so every listener maps relation flags the same way.
     */
    public static int mapRelationFlag(UserServiceModule owner, int flag) {
        return owner.mapRelationFlagValue(flag);
    }

    /**
     * Goes through handleRelationRet, so listener relation results are posted and may also fill
     * the avatar cache.
     */
    public static void notifyRelationFromListener(UserServiceModule owner, UserRelationRet ret) {
        owner.handleRelationRet(ret);
    }

    /**
     * Goes through notifyWakeup, which maps the flag in place before posting.
     */
    public static void notifyWakeupFromListener(UserServiceModule owner, WakeupRet wakeupRet) {
        owner.notifyWakeup(wakeupRet);
    }

    /**
     * Static forwarder to mapCloudFlag for YsdkLoginListener.
     */
    public static int mapCloudLoginFlag(UserServiceModule owner, int flag) {
        return owner.mapCloudFlag(flag);
    }

    /**
     * Static forwarder to mapGuestFlag for GuestLoginListener.
     */
    public static int mapGuestLoginFlag(UserServiceModule owner, int flag) {
        return owner.mapGuestFlag(flag);
    }

    // 在YSDK线程上把登录、唤起、关系结果回调给游戏
    public class UserHandler extends Handler {
        public UserHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // The what codes match the posters: 1 from notifyGameLogin, 2 from notifyWakeup, 3
            // from handleRelationRet. Any other value is ignored.
            switch (message.what) {
                case 1: {
                    final UserLoginRet ret = (UserLoginRet) message.obj;
                    notifyLoginAsync(ret);
                }
                break;

                case 2: {
                    final WakeupRet ret = (WakeupRet) message.obj;
                    dispatchWakeupRet(UserServiceModule.this, ret);
                }
                break;
                case 3:
                    final UserRelationRet ret = (UserRelationRet) message.obj;
                    dispatchRelationRet(UserServiceModule.this, ret);
                    break;
            }
        }
    }

    /**
     * Listed QQ codes pass through unchanged. 3100, 101001 and 101002 collapse to 3100, and every
     * other code becomes 1002, so 101001 gives 3100 and 42 gives 1002.
     */
    public final int mapQqFlag(int flag) {
        switch (flag) {
            case 0:
            case 1001:
            case 1004:
            case 1005:
            case 3101:
            case 3103:
                break;
            case 3100:
            case 101001:
            case 101002:
                flag = 3100;
                break;
            default:
                flag = 1002;
                break;
        }

        return flag;
    }

    /**
     * The checks run in order: success codes become 0, special errors are left as they are, login
     * errors become 3100 and anything else becomes 2004. So 102001 gives 0, 2002 stays 2002,
     * 102003 gives 3100 and 5 gives 2004.
     */
    public int mapWxFlag(int flag) {
        if (isSuccessFlag(flag)) {
            flag = 0;
        } else {
            if (isSpecialErrorFlag(flag)) {
                //flag不变
            } else if (isLoginErrorFlag(flag)) {
                flag = 3100;
            } else {
                flag = 2004;
            }
        }
        return flag;
    }

    /**
     * Only 0 and 3100 are kept; every other cloud code becomes 3104.
     */
    public final int mapCloudFlag(int flag) {
        switch (flag) {
            case 0: {
                flag = 0;
            }
            break;
            case 3100: {
                flag = 3100;
            }
            break;
            default: {
                flag = 3104;
            }
            break;
        }

        return flag;
    }

    /**
     * 0, 3100, 3101 and 3103 are kept; every other guest code becomes 3000.
     */
    public final int mapGuestFlag(int flag) {
        switch (flag) {
            case 0: {
                flag = 0;
            }
            break;

            case 3100: {
                flag = 3100;
            }
            break;

            case 3103: {
                flag = 3103;
            }
            break;

            case 3101: {
                flag = 3101;
            }
            break;
            default: {
                flag = 3000;
            }
        }
        return flag;
    }

    /**
     * Turns the 1030xx login type codes into wakeup codes. 103002 and 103004 give 3302, 103003
     * gives 3303, and anything else, 103001 included, gives 3301.
     */
    public final int mapWakeupFlag(int flag) {
        Logger2.print("mapWakeupRetFlag:" + flag);

        switch (flag) {
            case 103002:
            case 103004: {
                flag = 3302;
                break;
            }
            case 103003: {
                flag = 3303;
                break;
            }
            default: {
                flag = 3301;
                break;
            }
        }
        Logger2.print("mapWakeupRetFlag:" + flag);
        return flag;
    }

    /**
     * Relation flags other than 0 and 3201 are replaced with -1.
     */
    public final int mapRelationFlagValue(int flag) {
        Logger2.print("mapRelationRetFlag:" + flag);

        if (flag != 0 && flag != 3201) {
            flag = -1;
        }
        Logger2.print("mapRelationRetFlag:" + flag);
        return flag;
    }

    /**
     * Truth table: both records for the same user give 103002, both records for different users
     * give 103003, only local gives 103004, only launch gives 103002, and neither gives 103001. A
     * launch-only record is therefore treated like a same-user launch, which makes
     * onActivityResume log in.
     */
    public final int combineLoginFlag(boolean localVaild, boolean launchVaild, boolean sameUser) {
        if (localVaild) {
            if (launchVaild) {
                //两个都有，且为同一用户
                if (sameUser) {
                    return 103002;
                } else {
                    //两个都有，但不是同一用户
                    return 103003;
                }
            } else {
                //仅本地有记录
                return 103004;
            }
        }
        if (launchVaild) {
            //仅拉起有记录
            return 103002;
        } else {
            //两个都没有
            return 103001;
        }
    }

    /**
     * 0, 102001 and 102002 all count as a WX success, and mapWxFlag turns each into 0.
     */
    public final boolean isSuccessFlag(int flag) {
        if (flag != 0
                && flag != 102001
                && flag != 102002) {
            return false;
        }
        return true;
    }

    /**
     * These codes keep their own values through mapWxFlag instead of being folded into 3100 or
     * 2004.
     */
    public final boolean isSpecialErrorFlag(int flag) {
        if (flag == 2000
                || flag == 2001
                || flag == 2002
                || flag == 2003
                || flag == 3101
                || flag == 3103) {
            return true;
        }
        return false;
    }

    /**
     * mapWxFlag folds both of these into 3100.
     */
    public final boolean isLoginErrorFlag(int flag) {
        if (flag == 102003
                || flag == 3100) {
            return true;
        }
        return false;
    }

    /**
     * Goes through notifyGameLogin, so the 5002 failure reaches the game callback and the
     * LoginManager listeners.
     */
    public final void notifyWxSandboxDenied() {
        final UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 5002;
        ret.msg = "wx login is not support in sandbox";
        notifyGameLogin(ret);
    }

    /**
     * Sent when QQ login is attempted in sandbox mode without stored login info; reaches the same
     * two destinations as other login results.
     */
    public final void notifySandboxLoginMissing() {
        final UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 5001;
        ret.msg = "sandbox login info not found";
        notifyGameLogin(ret);
    }

    @Override
    public void logout() {
        // All four managers are logged out whatever the current platform is. The 3100 result built
        // here goes only to the LoginManager listeners through dispatchLoginListeners; it is not
        // posted to the handler, so userListener does not receive it.
        Logger2.i("YSDK.UserModule", "logout");
        WxLoginManager.getInstance().logout();
        QqLoginManager.getInstance().logout();
        GuestLoginManager.getInstance().logout();
        FreeLoginManager.getInstance().logout();
        loginPlatform = ePlatform.None;
        UserLoginRet ret = new UserLoginRet();
        ret.setLoginType(3);
        ret.ret = 1;
        ret.flag = 3100;
        ret.msg = "user logout";
        dispatchLoginListeners(ret);
    }

    @Override
    public void tryAutoLogin() {
        // When YSDK_AUTO_LOGIN_SWITCH is missing from the config the default is true, so
        // auto-login runs unless it is turned off.
        if (com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_AUTO_LOGIN_SWITCH", true)) {
            loginWithLocalRecord(true);
        } else {
            Logger2.i("YSDK.UserModule", "ysdk auto login has been closed!");
        }
    }

    @Override
    public ePlatform getLoginPlatform() {
        return loginPlatform;
    }

    @Override
    public String getRegChannelName() {
        // Built on getLoginInfo, so a cloud login record takes precedence here too.
        return getLoginInfo().getRegChannel();
    }

    @Override
    public ePlatform getHandlePlatform() {
        // Fills handlePlatform with None the first time it is read while unset, so callers never
        // get null.
        if (handlePlatform == null) {
            handlePlatform = ePlatform.None;
        }
        return handlePlatform;
    }

    @Override
    public UserLoginRet getLoginInfo() {

        // 云登录有记录时返回云登录信息
        if (FreeLoginManager.getInstance().userCloudLoginRecord()) {
            UserLoginRet result = FreeLoginManager.getInstance().getLoginRecord();
            result.flag = mapCloudFlag(result.flag);
            return result;
        } else {
            // 获取当前登入平台记录的登入信息
            UserLoginRet result = null;
            int flag;

            if (this.loginPlatform == ePlatform.QQ) {
                result = QqLoginManager.getInstance().getLoginInfo();
                flag = mapQqFlag(result.flag);
            } else if (this.loginPlatform == ePlatform.WX) {
                result = WxLoginManager.getInstance().getAuthInfo();
                flag = mapWxFlag(result.flag);
            } else if (loginPlatform == ePlatform.Guest) {
                result = GuestLoginManager.getInstance().getLoginInfo();
                flag = mapGuestFlag(result.flag);
            } else {
                Logger2.i("YSDK.UserModule", "login platform is null");
                result = new UserLoginRet();
                result.flag = 3100;
                result.ret = 1;
                return result;
            }

            result.flag = flag;
            return result;
        }
    }

    @Override
    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        Logger2.i("YSDK.UserModule", "queryUserInfo");

        // Only QQ and WX are served; for any other platform the listener is not called.
        if (platform == ePlatform.QQ) {
            QqLoginManager.getInstance().queryUserInfo(listener);
        } else if (platform == ePlatform.WX) {
            WxLoginManager.getInstance().queryUserInfo(listener);
        }
    }

    @Override
    public void setUserListener(final UserListener listener) {
        Logger2.i("YSDK_DOCTOR", "OK-setUserListener");
        // Storing the listener before tryAutoLoginByYsdk matters, because that method returns
        // early while userListener is null.
        userListener = listener;
        tryAutoLoginByYsdk();
        Logger2.i("YSDK.UserModule", "mUserListener = " + userListener.toString());
    }

    @Override
    public boolean relogin(boolean autoLoginFlag) {
        // true takes the cloud or wakeup-record path, and false relogs in from the local login
        // platform. loginType is reset in both cases so the next resume does not start another
        // login. The return value is always true.
        if (autoLoginFlag) {
            loginWithCloudOrRecord();
        } else {
            loginWithLocalRecord(false);
        }

        loginType = 103004;

        return true;
    }

    /**
     * Priority runs from valid cloud launch info, then the wakeup platform WX, then QQ. This path
     * follows wakeupPlatform, not loginPlatform. With neither available the game receives a
     * failure with flag 3100.
     */
    public final void loginWithCloudOrRecord() {
        // 云启动信息有效时走云登录
        if (FreeLoginManager.getInstance().isCloudLaunchInfoValid()) {
            FreeLoginManager.getInstance().loginWithLaunchRecord();
        } else if (wakeupPlatform == ePlatform.WX) {
            Logger2.i("YSDK_LOGIN_CORE", "wx login with record");
            WxLoginManager.getInstance().reloginWithRecord();
        } else if (wakeupPlatform == ePlatform.QQ) {
            Logger2.i("YSDK_LOGIN_CORE", "qq login with record");
            QqLoginManager.getInstance().reloginWithRecord();
        } else {
            final UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
            notifyGameLogin(ret);
        }
    }

    /**
     * Valid cloud launch info wins, and setupCGLoginInfo runs before the cloud login. Otherwise
     * the stored login platform decides. Guest only logs and sends no callback, and None sends a
     * 3100 failure to the game.
     */
    public final void loginWithLocalRecord(boolean isAuto) {
        Logger2.w("YSDK_DOCTOR", "loginWithLocalRecord is auto：" + isAuto);

        boolean cloudLaunchInfoValid = FreeLoginManager.getInstance().isCloudLaunchInfoValid();
        Logger2.i("YSDK.UserModule", "loginWithLocalRecord " + this.loginPlatform.pfStr() + " , cloudLaunchInfoValid= " + cloudLaunchInfoValid);

        // 云启动信息有效时走云登录
        if (cloudLaunchInfoValid) {
            Logger2.i("YSDK.UserModule", "loginWithLocalRecord isCloudLaunchInfoValid true");
            FreeLoginManager.getInstance().setupCGLoginInfo();
            FreeLoginManager.getInstance().loginWithLocalRecord(isAuto);
            return;
        }

        if (this.loginPlatform == ePlatform.QQ) {
            QqLoginManager.getInstance().loginWithLocalRecord(isAuto);
        } else if (this.loginPlatform == ePlatform.WX) {
            WxLoginManager.getInstance().loginWithLocalRecord(isAuto);
        } else if (this.loginPlatform == ePlatform.Guest) {
            Logger2.i("YSDK_LOGIN_GUEST", "last login platform guest");
            Logger2.i("YSDK_DOCTOR", "loginWithLocalRecord，current login platform is guest");
        } else {
            final UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "loginWithLocalRecord use bad login platform ";
            notifyGameLogin(ret);
        }
    }

    @Override
    public void notifyLoginAsync(UserLoginRet ret) {
        Logger2.i("YSDK.UserModule", "notifyLoginAsync start " + ret.toString());
        Logger2.i("YSDK_DOCTOR", "OK-notifyGameLoginAsync");
        com.tencent.ysdk.shell.framework.n.DoctorCheckPoint.notifyLogin();

        if (userListener != null) {
            userListener.OnLoginNotify(ret);
            Logger2.i("YSDK.UserModule", "mUserListener.OnLoginNotify");
        } else {
            try {
                a.a.a.a.c.v.e.a(ret);
                Logger2.i("YSDK.UserModule", "UserNativeListener.OnLoginNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger2.w("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }

        Logger2.i("YSDK.UserModule", "notifyLoginAsync finished");
    }

    @Override
    public void login(ePlatform platform) {
        // Checks run in order, and the first that matches returns. WX blocked by the sandbox
        // reports stat 303 and sends 5002. QQ in sandbox mode without login info reports stat 401
        // and sends 5001. A platform disabled by the channel sends 9001. Valid cloud launch info
        // hands the login to FreeLoginManager. In a cloud environment, a true result from
        // cgInnerLogin ends the call.
        if (platform.val() == ePlatform.WX.val() && PrileRiaManager.getInstance().shouldBlockNonQqLogin(platform)) {
            final Map args = new HashMap<>();
            args.put("packageName", com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getPackageName());
            StatReporter.getInstance().report(303, args);
            notifyWxSandboxDenied();
            return;
        }
        if (platform.val() == ePlatform.QQ.val() && PrileRiaManager.getInstance().isSandboxMode() && !FreeLoginManager.getInstance().checkLoginInfo(platform.val())) {
            StatReporter.getInstance().report(401, null);
            notifySandboxLoginMissing();
            return;
        }
        if (ChannelManager.getInstance().isPlatformDisabled(platform)) {
            final UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 9001;
            ret.msg = "not support this platform " + platform.pfStr();
            notifyGameLogin(ret);
            return;
        }

        // 云引擎处于登录状态，以云引擎登陆为优先
        if (FreeLoginManager.getInstance().isCloudLaunchInfoValid()) {
            FreeLoginManager.getInstance().login(platform);
            return;
        }
        // 云环境下先尝试由云登录处理

        if ((FreeLoginManager.getInstance().isCloudEnv()) &&
                (FreeLoginManager.getInstance().cgInnerLogin(platform))) {
            return;
        }

        // 判断平台登录渠道
        if (platform == ePlatform.QQ) {
            // loginPlatform is set as soon as the login is started, before any result arrives. The
            // listener's result and notifyGameLogin later set it again.
            QqLoginManager.getInstance().login();
            loginPlatform = ePlatform.QQ;
        } else if (platform == ePlatform.WX) {
            WxLoginManager.getInstance().login();
            loginPlatform = ePlatform.WX;
        } else if (platform == ePlatform.Guest) {
            GuestLoginManager.getInstance().login();
            loginPlatform = ePlatform.Guest;
        } else {
            // An unknown platform only logs, and the game gets no callback.
            Logger2.i("YSDK.UserModule", "bad platform id");
        }
    }

    /**
     * Same delivery as notifyLoginAsync, for relation results posted with what 3.
     */
    public final void notifyGameRelationAsync(UserRelationRet ret) {
        Logger2.i("YSDK_DOCTOR", "OK-notifyGameRelationAsync");
        Logger2.i("YSDK.UserModule", "notifyRelationAsync start " + ret.flag);
        com.tencent.ysdk.shell.framework.n.DoctorCheckPoint.notifyRelation();

        if (userListener != null) {
            userListener.OnRelationNotify(ret);
            Logger2.i("YSDK.UserModule", "mUserListener.OnRelationNotify");
        } else {
            try {
                a.a.a.a.c.v.e.a(ret);
                Logger2.i("YSDK.UserModule", "UserNativeListener.OnRelationNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger2.w("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }

        Logger2.i("YSDK.UserModule", "notifyRelationAsync finished");
    }

    /**
     * Same delivery as notifyLoginAsync, for wakeup results posted with what 2. Flags were already
     * mapped by notifyWakeup.
     */
    public final void notifyGameWakeupAsync(WakeupRet ret) {
        Logger2.i("YSDK.UserModule", "notifyWakeupAsync start " + ret.toString());
        com.tencent.ysdk.shell.framework.n.DoctorCheckPoint.notifyWakeup();
        Logger2.i("YSDK_DOCTOR", "OK-notifyWakeupAsync");
        if (userListener != null) {
            userListener.OnWakeupNotify(ret);
            Logger2.i("YSDK.UserModule", "mUserListener.OnWakeupNotify");
        } else {
            try {
                a.a.a.a.c.v.e.a(ret);
                Logger2.i("YSDK.UserModule", "mUserListener.OnWakeupNotify");
            } catch (UnsatisfiedLinkError e) {
                Logger2.w("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }

        Logger2.i("YSDK.UserModule", "notifyWakeupAsync finished");
    }

    /**
     * A null result is replaced with a -1 failure, so listeners never receive null; a non-null
     * result sets loginPlatform from its platform. The game callback runs later on the handler
     * thread, while the LoginManager listeners below are called at once on the caller's thread.
     */
    public final void notifyGameLogin(UserLoginRet ret) {
        if (ret == null) {
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = -1;
            ret.msg = "notify game login ret is null";
        } else {
            loginPlatform = ePlatform.getEnum(ret.platform);
        }

        Logger2.i("YSDK_LOGIN", "UserModule#OnLoginNotify>>>ret:" + ret.ret);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = ret;
        handler.sendMessage(msg);

        dispatchLoginListeners(ret);
    }

    public final void dispatchLoginListeners(UserLoginRet ret) {
        // Nothing happens when the listener list is null or empty. Each listener is called in turn
        // on the caller's thread, and in debug mode its class is logged first.
        if (LoginManager.getListeners() != null) {
            if (LoginManager.getListeners().size() > 0) {
                Iterator it = LoginManager.getListeners().iterator();
                while (it.hasNext()) {
                    LoginListener listener = (LoginListener) it.next();
                    if (com.tencent.ysdk.shell.framework.YsdkCore.getInstance().isDebugMode()) {
                        Logger2.i("YSDK.UserModule", listener.getClass().toString());
                    }
                    listener.OnLoginNotify(ret);
                }
            }
        }
    }
}
