/*
 * A login result for platform 2 that also carries the login code, the access and refresh tokens
 * and their expiry times. fillFromResponse copies the user fields from a login response and stamps
 * the expiries.
 */
package app.login.wx;

import b.a.a.a.c.v.e.l.wxrequest.WxFirstLoginResponse;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A WeChat login: the code it was started with, or the access and refresh tokens with their
 * expiry times (seconds since the epoch).
 */
public class LaunchLoginRecord extends UserLoginRet {
    /** WeChat gives a refresh token 30 days. */
    public static final long REFRESH_TOKEN_LIFETIME = 30L * 24 * 3600;

    public String code = "";
    public String accessToken = "";
    public String refreshToken = "";
    public long accessTokenExpire;
    public long refreshTokenExpire;
    public boolean hasAddictInstructions;

    public LaunchLoginRecord() {
        platform = 2;
    }

    public void fillFromResponse(WxFirstLoginResponse response) {
        // Expiries are in seconds: the access token's is now plus atkExpire, and the refresh
        // token's is always now plus 30 days. For example, now 1000 and atkExpire 7200 give 8200
        // and 2593000.
        long now = System.currentTimeMillis() / 1000L;
        open_id = response.openId;
        accessToken = response.accessToken;
        accessTokenExpire = now + response.atkExpire;
        refreshToken = response.refreshToken;
        refreshTokenExpire = now + REFRESH_TOKEN_LIFETIME;
        userType = response.firstLogin;
        regChannel = response.regChannel;
        pf = response.pf;
        pf_key = response.pfKey;
        nick_name = response.nickName;
        // These timestamps, unlike the expiries, are in milliseconds.
        create_timestamp = System.currentTimeMillis();
        update_timestamp = create_timestamp;
    }


    @Override
    public String toString() {
        // Only code and the expiries are added to the parent's text; the tokens are not printed.
        return "LaunchLoginRecord{" + super.toString() + ", code='" + code + "', accessTokenExpire="
                + accessTokenExpire + ", refreshTokenExpire=" + refreshTokenExpire + '}';
    }
}
