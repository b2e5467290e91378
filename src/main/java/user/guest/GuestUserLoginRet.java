package user.guest;

import com.tencent.ysdk.module.user.UserLoginRet;

import sdk.shell.lib.core.module.login.user.guest.request.LoginTokenResponse;

/**
 * A guest login: the guest's open id and the guest uid that stands in for its token.
 */
public class GuestUserLoginRet extends UserLoginRet {
    public String guestUid = "";

    public void setFromResponse(LoginTokenResponse response) {
        ret = response.ret;
        flag = response.flag;
        msg = response.msg;
        open_id = response.getOpenId();
        guestUid = response.getAccessToken();
        regChannel = response.regChannel;
        // isFirst 1 (a new guest) becomes userType 1; 0 otherwise.
        userType = response.isFirst;
        pf = response.pf;
        pf_key = response.pfKey;
        update_timestamp = System.currentTimeMillis();
        // One clock read for both, so a fresh login has create equal to update.
        create_timestamp = update_timestamp;
    }
}
