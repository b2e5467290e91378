/*
 * Forwards a finished login to the cloud host when running in a cloud environment.
 * handleLoginResult drops null results and non-cloud runs, always sends a login-callback event and
 * a yyb identity report, and additionally sends a login-result event for QQ or WeChat logins of
 * login type 0.
 */
package cloud.almetro.info;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import auth.remote.event.AbstractRemoteEvent;
import auth.remote.event.LoginCallbackRemoteEvent;
import auth.remote.event.LoginResultRemoteEvent;
import auth.freelogin.FreeLoginManager;
import sdk.base.lib.core.common.log.Logger2;

public class CgLoginHandler {


    /**
     * Double-checked locking: the volatile instance lets the unlocked first check see a fully
     * built object, and the second check stops two threads from both creating one.
     */
    public static CgLoginHandler getInstance(){
        if(instance == null) {
            synchronized(CgLoginHandler.class) {
                if(instance == null) {
                    instance = new CgLoginHandler();
                }
            }
        }
        return instance;
    }

    public static volatile CgLoginHandler instance;

    public void handleLoginResult(UserLoginRet loginRet) {
        Logger2.i("YSDK_CG_LOGIN", "handleLoginResult");
        if (loginRet == null) {
            Logger2.error("YSDK_CG_LOGIN", "loginRet is null");
            return;
        }
        if (!FreeLoginManager.getInstance().isCloudEnv()) {
            Logger2.i("YSDK_CG_LOGIN", "is not cloudEnv");
            return;
        }
        // Sent before the platform check, so even non-QQ, non-WeChat results produce the callback
        // event.
        reportLoginCallback(loginRet);
        Logger2.i("YSDK_CG_LOGIN", "platform= " + loginRet.platform);
        if (loginRet.platform == ePlatform.QQ.val() || loginRet.platform == ePlatform.WX.val()) {
            reportLoginEvent(loginRet);
        }
    }

    public final void reportLoginEvent(UserLoginRet loginRet) {
        // Other login types only log. For a QQ result with ret 0 and type 0, the event carries
        // success true, channel "qq", the open id, flag as the error code and msg as the error
        // message.
        if (loginRet.getLoginType() == 0) {
            LoginResultRemoteEvent.Builder builder = new LoginResultRemoteEvent.Builder();
            builder.setLoginSucc(loginRet.ret == 0);
            builder.setGameOpenId(loginRet.open_id);
            builder.setLoginChannel(platformName(loginRet.platform));
            builder.setErrCode(loginRet.flag);
            builder.setErrMsg(loginRet.msg);
            AbstractRemoteEvent event = builder.build();
            FreeLoginManager.getInstance().sendGameEvent(event.toSafeString());
        } else {
            Logger2.i("YSDK_CG_LOGIN", "handleLoginResultInner loginType= " + loginRet.getLoginType());
        }
    }

    /**
     * Any platform value other than QQ or WeChat gives "unknown".
     */
    public final String platformName(int platform) {
        if (platform == ePlatform.QQ.val()) {
            return "qq";
        } else if (platform == ePlatform.WX.val()) {
            return "wx";
        } else {
            return "unknown";
        }
    }

    public void reportLoginCallback(UserLoginRet loginRet) {
        // Exceptions are only logged; if sending the callback event throws, the yyb report after
        // it is skipped.
        try {
            LoginCallbackRemoteEvent.Builder builder = new LoginCallbackRemoteEvent.Builder();
            builder.setGameOpenId(loginRet.open_id);
            AbstractRemoteEvent event = builder.build();
            FreeLoginManager.getInstance().sendGameEvent(event.toSafeString());
            // The identity info comes from the free-login manager's current cloud login
            // parameters, not from the login result.
            CgYybReporter.reportYybInfo("UserModuleLoginCallback",
                    FreeLoginManager.getInstance().getCgLoginParams().getYybIdentityInfo());
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "reportLoginCallbackResult fail " + e.getMessage());
        }
    }

}
