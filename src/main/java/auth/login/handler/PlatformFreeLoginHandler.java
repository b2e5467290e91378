/*
 * Login strategy that needs no request: it writes the cloud user id and tokens from the launch
 * info straight into a stored QQ or WX login record. The callback is used only for errors, invalid
 * info (103104) or an unsupported platform (8004).
 */
package auth.login.handler;

import app.login.wx.LaunchLoginRecord;
import app.login.wx.LaunchLoginRecordStore;
import app.user.qq.CgLoginRecordStore;
import app.sdk.plugin.core.modules.login.user.qq.QqLoginRet;
import cloud.almetro.info.CgInfo;
import cloud.almetro.info.CgStrategy;
import cloud.almetro.info.LoginCallback;

public class PlatformFreeLoginHandler implements CgStrategy {

    @Override
    public void handle(final CgInfo info, final LoginCallback callback) {
        if (!CgInfo.isValidInfo(info)) {
            callback.onError(103104, "free login params invalid");
            return;
        }
        dispatchByPlatform(info, callback);
    }

    public final void saveQqRecord(final CgInfo info) {
        // The QQ record keeps the pay token and the cloud user token in separate fields;
        // create_timestamp is in milliseconds while both expiry fields are in seconds.
        QqLoginRet qqLoginRet = new QqLoginRet();
        qqLoginRet.ret = 0;
        qqLoginRet.flag = 0;
        qqLoginRet.open_id = info.getCloudUserId();
        qqLoginRet.payToken = info.getPayToken();
        qqLoginRet.accessToken = info.getCloudUserToken();
        qqLoginRet.create_timestamp = System.currentTimeMillis();
        // accessTokenExpire is in seconds. For example, create_timestamp 1,000,000,000 ms gives
        // 1,000,000 + 518,400 = 1,518,400, six days ahead.
        qqLoginRet.accessTokenExpire = qqLoginRet.create_timestamp / 1000 + 6 * 24 * 60 * 60;
        qqLoginRet.payTokenExpire = qqLoginRet.accessTokenExpire; // 有效期6天
        qqLoginRet.pf = "";
        qqLoginRet.pf_key = "";
        CgLoginRecordStore.getInstance().save(qqLoginRet);
    }

    /**
     * The WX record also carries a refresh token, but no pay token.
     */
    public final void saveWxRecord(final CgInfo info) {
        LaunchLoginRecord launchLoginRecord = new LaunchLoginRecord();
        launchLoginRecord.ret = 0;
        launchLoginRecord.flag = 0;
        launchLoginRecord.open_id = info.getCloudUserId();
        launchLoginRecord.accessToken = info.getCloudUserToken();
        launchLoginRecord.refreshToken = info.getRefreshToken();
        launchLoginRecord.create_timestamp = System.currentTimeMillis();
        // Two hours (7200 s) from now, in seconds like the QQ record's accessTokenExpire.
        launchLoginRecord.accessTokenExpire = launchLoginRecord.create_timestamp / 1000 + 2 * 3600L;
        launchLoginRecord.pf = "";
        launchLoginRecord.pf_key = "";
        LaunchLoginRecordStore.getInstance().save(launchLoginRecord);
    }

    /**
     * Same switch shape as CgInnerLoginHandler, but both branches write local records built from
     * the launch info.
     */
    public final void dispatchByPlatform(final CgInfo info, final LoginCallback callback) {
        switch (info.getPlatform()) {
            case QQ: {
                saveQqRecord(info);
                break;
            }
            case WX: {
                saveWxRecord(info);
                break;
            }
            default: {
                callback.onError(8004
                        , "no support this platform:" + info.getPlatform().pfStr());
                break;
            }
        }
    }
}
