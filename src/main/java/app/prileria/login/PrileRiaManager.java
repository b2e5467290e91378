/*
 * Reads launch parameters from a content provider at init, keeps them as a LaunchInfo, and uses
 * them for login cache handling and sandbox-only behaviour. Until init sets loginInfo, sandbox
 * checks return false and handleLoginRet stores an empty uin. After a login, the launch uin is
 * written to shared preferences; on the next init, checkLoginCache compares it with the new launch
 * uin and logs out on a mismatch. In sandbox mode, logins other than QQ are blocked with a toast,
 * and H5 purchases and recharges are routed to in-client payment dialogs.
 */
package app.prileria.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import sdk.base.lib.core.common.log.Logger2;
import app.res.ResourceIdUtil;
import app.base.util.PrefsStore;
import app.executor.BackgroundExecutor;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import app.user.LoginManager;

import sdk.pay.PayRequestFactory;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * 己玩登录管理器，监听己玩侧启动参数
 */
public class PrileRiaManager {

    private static final String QUICK_LOGIN_BUNDLE_URI = "content://com.tencent.mobileqq.minibox_provider";
    private static final String QUICK_LOGIN_BUNDLE_METHOD_NAME = "getYSDKLoginParams";
    private static final String QUICK_LOGIN_BUNDLE_KEY_USE_PAYQR_LOGIN_CACHE = "keep_login_status";
    private static final String QUICK_LOGIN_BUNDLE_KEY_UIN = "user_id";
    public static volatile PrileRiaManager instance;

    public LaunchInfo loginInfo;

    public PrileRiaManager() {
    }

    public static PrileRiaManager getInstance() {
        if (instance == null) {
            synchronized (PrileRiaManager.class) {
                if (instance == null) {
                    instance = new PrileRiaManager();
                }
            }
        }
        return instance;
    }

    public final String getCachedUin() {
        Context context = YsdkCore.getInstance().getContext();
        if (context == null) {
            return "";
        }
        // Reads the same preferences file and key that saveUinCache writes, so the two must stay
        // in step. Returns "" when there is no context or nothing is stored.
        SharedPreferences preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        return PrefsStore.getString(preferences, "", "");
    }

    /**
     * Three outcomes. If the cache is disabled for this launch, it logs out. If no uin is stored,
     * the session is left alone. If the launch uin is non-empty and differs from the stored one,
     * it logs out: stored 1001 with launch 1002 logs out, while stored 1001 with an empty launch
     * uin keeps the session.
     */
    public final void checkLoginCache(LaunchInfo info) {
        Logger2.info("", "judgeLoginCache");
        // Null info returns without logging out, unlike the EMPTY info, which does log out.
        if (info == null) {
            return;
        }

        if (!LaunchInfo.isUseLoginCache(info)) {
            Logger2.info("", "judgeLoginCache not use cache");
            LoginManager.getInstance().logout();
            return;
        }

        String cachedUin = getCachedUin();
        if (TextUtils.isEmpty(cachedUin)) {
            Logger2.info("", "judgeLoginCache not cache");
            return;
        }

        if (!TextUtils.isEmpty(LaunchInfo.getUin(info)) && !LaunchInfo.getUin(info).equals(cachedUin)) {
            Logger2.info("", "judgeLoginCache uin not equals > logout");
            LoginManager.getInstance().logout();
            return;
        }
    }

    /**
     * Only login type 0 is handled; other types leave the stored uin untouched. A successful login
     * after init stores the launch uin. A failed login, or one before init, stores "", which
     * getCachedUin later reads as no cache.
     */
    public void handleLoginRet(UserLoginRet loginRet) {
        Logger2.info("", "handleLoginRet");
        if (loginRet == null) {
            return;
        }

        if (loginRet.getLoginType() != 0) {
            return;
        }

        String saveCacheUin = "";

        if (loginRet.ret == 0 && loginInfo != null) {
            Logger2.info("", "handleLoginRet save uin cache");
            saveCacheUin = LaunchInfo.getUin(loginInfo);
        } else {
            Logger2.info("", "handleLoginRet clear uin cache");
        }
        saveUinCache(saveCacheUin);
    }

    public final void saveUinCache(String uin) {
        Context context = YsdkCore.getInstance().getContext();
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        PrefsStore.putString(preferences, "", uin);
    }

    /**
     * 沙箱模式下只允许QQ登录，其他平台提示并拦截
     */
    public boolean shouldBlockNonQqLogin(ePlatform platform) {
        // Blocks only in a sandbox launch when a non-null platform other than ePlatform.QQ is
        // requested; a null platform or no launch info lets the login through.
        if (loginInfo != null && LaunchInfo.isSandbox(loginInfo) && platform != null && !platform.equals(ePlatform.QQ)) {
            Toast.makeText(YsdkCore.getInstance().getContext(), YsdkCore.getInstance().getContext().getText(ResourceIdUtil.getStringId("com_tencent_ysdk_please_use_qq_login_toast")), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * false outside sandbox mode means the caller keeps its normal path. true means the request
     * was taken here, even when doBuyGoods only shows the unsupported toast.
     */
    public boolean buyGoodsFromH5(PayBuyGoodsPara para, PayListener listener) {
        if (!isSandboxMode()) {
            return false;
        }

        Logger2.info("", "buyGoodsFromH5");
        doBuyGoods(para, listener);
        return true;
    }

    public boolean rechargeFromH5(String amt, String pubAcc, PayListener listener) {
        if (!isSandboxMode()) {
            return false;
        }

        Logger2.info("", "rechargeFromH5");
        doRecharge(amt, pubAcc, listener);
        return true;
    }

    public final void doBuyGoods(PayBuyGoodsPara para, PayListener listener) {
        // Without a goodsTokenUrl, the purchase can't be placed from the client; a toast is shown
        // and an event is reported instead of opening a dialog.
        if (TextUtils.isEmpty(para.goodsTokenUrl)) {
            Logger2.info("", "buyGoodsFromH5 暂不支持道具直购客户端下单");
            Toast.makeText(YsdkCore.getInstance().getContext(), YsdkCore.getInstance().getContext().getText(ResourceIdUtil.getStringId("com_tencent_ysdk_not_support_buy_goods_by_client_toast")), Toast.LENGTH_LONG).show();
            notifyClientBuyUnsupported();
            return;
        }

        // The method reference evaluates createGoodsDialog on the calling thread right away; only
        // show() is posted to the main thread.
        BackgroundExecutor.getInstance().executeOnMain(PayRequestFactory.createGoodsDialog(YsdkCore.getInstance().getActivity(), para, listener)::show);
    }

    public final void doRecharge(String amt, String pubAcc, PayListener listener) {
        BackgroundExecutor.getInstance().executeOnMain(PayRequestFactory.createRechargeDialog(YsdkCore.getInstance().getActivity(), amt, pubAcc, listener)::show);
    }

    public void init() {
        Logger2.info("", "init");
        Bundle params = null;
        try {
            // Any exception from the provider call, such as no provider for this URI, is logged,
            // and params stays null, so it is handled like a missing bundle.
            params = YsdkCore.getInstance().getContext().getContentResolver().call(Uri.parse(QUICK_LOGIN_BUNDLE_URI), QUICK_LOGIN_BUNDLE_METHOD_NAME, null, null);
        } catch (Exception ex) {
            Logger2.info("", "prileria module init fail " + ex.getMessage());
        }

        if (params == null) {
            Logger2.info("", "init params not found");
            // The fallback is the shared EMPTY info, which has no sandbox, no cache use and an
            // empty uin. Because cache use is off, checkLoginCache then logs out.
            loginInfo = LaunchInfo.getEmpty();
        } else {
            // A missing boolean key reads as false and a missing string key as null. Having a
            // bundle at all is what marks the launch as sandbox.
            boolean isUseLoginCache = params.getBoolean(QUICK_LOGIN_BUNDLE_KEY_USE_PAYQR_LOGIN_CACHE);
            String uin = params.getString(QUICK_LOGIN_BUNDLE_KEY_UIN);
            loginInfo = new LaunchInfo(true, isUseLoginCache, uin);
        }

        checkLoginCache(loginInfo);
    }

    public boolean isSandboxMode() {
        if (loginInfo == null) {
            return false;
        }
        return LaunchInfo.isSandbox(loginInfo);
    }

    public final void notifyClientBuyUnsupported() {
        UserLoginRet userLoginRet = new UserLoginRet();
        LoginManager.getInstance().fillLoginRet(userLoginRet);
        // The event time is passed in whole seconds.
        ErrorReporter.reportEvent("YSDK_Jw_Sanbox_Not_Support_Client_Buy", 1, "prileria sanbox not support client buy", userLoginRet.platform, userLoginRet.open_id, null, System.currentTimeMillis() / 1000, true, ReportPolicy.Default, "");
    }

    /**
     * The static accessors dereference their argument, so each caller in this class checks for
     * null before using them.
     */
    public static class LaunchInfo {
        public static final LaunchInfo EMPTY = new LaunchInfo(false, false, "");

        public boolean sandbox;//是否沙箱模式启动
        public boolean useLoginCache;//是否使用登录态缓存
        public String uin;//用户id

        public LaunchInfo(boolean isSandbox, boolean isUseLoginCache, String cacheUin) {
            this.sandbox = isSandbox;
            this.useLoginCache = isUseLoginCache;
            this.uin = cacheUin;
        }

        public static LaunchInfo getEmpty() {
            return EMPTY;
        }

        public static String getUin(LaunchInfo info) {
            return info.uin;
        }

        public static boolean isUseLoginCache(LaunchInfo info) {
            return info.useLoginCache;
        }

        public static boolean isSandbox(LaunchInfo info) {
            return info.sandbox;
        }

        @Override
        public String toString() {
            return "PrileRiaLaunchInfo{" +
                    "isUseLoginCache=" + useLoginCache +
                    ", uin='" + uin + '\'' +
                    ", isSanbox=" + sandbox +
                    '}';
        }
    }
}
