/*
 * Login strategy for the in-game mode: after validating the launch info it branches on platform.
 * QQ sends a CgInnerLoginRequest and saves the converted reply as a QQ login record, while WX
 * saves a launch record holding the proxy code. For QQ and WX the outcome goes to the record
 * stores and the callback is not called; only invalid info and other platforms reach
 * callback.onError.
 */
package auth.login.handler;

import sdk.base.lib.core.common.log.Logger2;
import app.login.wx.LaunchLoginRecord;
import app.login.wx.LaunchLoginRecordStore;
import app.user.qq.CgLoginRecordStore;
import app.sdk.plugin.core.modules.login.user.qq.QqLoginRet;
import auth.freelogin.protocol.CgInnerLoginRequest;
import auth.freelogin.protocol.CgInnerLoginResponse;
import cloud.almetro.info.CgInfo;
import cloud.almetro.info.CgStrategy;
import cloud.almetro.info.LoginCallback;

import com.tencent.ysdk.shell.framework.request.ResponseCallback;
import com.tencent.ysdk.shell.framework.request.RequestManager;

public class CgInnerLoginHandler implements CgStrategy {

    @Override
    public void handle(final CgInfo info, final LoginCallback callback) {
        if (!CgInfo.isValidInfo(info)) {
            // Code 103104 marks invalid params, the same code PlatformFreeLoginHandler uses.
            callback.onError(103104, "free login params invalid");
            return;
        }

        Logger2.info("YSDK_CG_LOGIN", "gameInner login");
        dispatchByPlatform(info, callback);
    }

    public final void loginQq(final CgInfo info) {
        Logger2.info("YSDK_CG_LOGIN", "handleQQGameInnerLogin");
        // Asynchronous: the record is saved only when the response callback runs, after this
        // method has returned.
        final CgInnerLoginRequest innerLoginRequest = new CgInnerLoginRequest(info, new ResponseCallback<CgInnerLoginResponse>() {
            @Override
            public void onResponse(final CgInnerLoginResponse cgInnerLoginResponse) {
                QqLoginRet qqLoginRet = cgInnerLoginResponse.toQqLoginRet();
                CgLoginRecordStore.getInstance().save(qqLoginRet);
            }
        });
        RequestManager.getInstance().send(innerLoginRequest);
    }

    public final void loginWx(final CgInfo info) {
        // Only the proxy code is carried over; the record holds no open id or token, and
        // create_timestamp is in milliseconds.
        LaunchLoginRecord launchLoginRecord = new LaunchLoginRecord();
        launchLoginRecord.ret = 0;
        launchLoginRecord.flag = 0;
        launchLoginRecord.code = info.getProxyCode();
        launchLoginRecord.create_timestamp = System.currentTimeMillis();
        launchLoginRecord.pf = "";
        launchLoginRecord.pf_key = "";
        LaunchLoginRecordStore.getInstance().save(launchLoginRecord);
    }

    public final void dispatchByPlatform(final CgInfo info, final LoginCallback callback) {
        switch (info.getPlatform()) {
            case QQ: {
                loginQq(info);
                break;
            }
            case WX: {
                loginWx(info);
                break;
            }
            default: {
                // Any platform other than QQ or WX ends here with 8004 and the platform's string.
                callback.onError(8004
                        , "no support this platform:" + info.getPlatform().pfStr());
                break;
            }
        }
    }
}
