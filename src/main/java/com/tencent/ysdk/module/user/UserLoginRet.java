package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * A login result as handed to the game and kept as the session's record.
 */
public class UserLoginRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String nick_name = "";
    public String pf = "";
    public String pf_key = "";
    public long create_timestamp;
    public long update_timestamp;
    public int errorCode;
    public Vector<UserToken> token = new Vector<UserToken>();
    protected int loginType;
    protected String regChannel = "";
    protected int userType;

    public UserLoginRet() {
    }

    public UserLoginRet(UserLoginRet src) {
        copy(src);
    }

    public void copy(UserLoginRet src) {
        // A null source leaves every field as it was.
        if (src == null) {
            return;
        }
        ret = src.ret;
        flag = src.flag;
        msg = src.msg;
        platform = src.platform;
        open_id = src.open_id;
        nick_name = src.nick_name;
        pf = src.pf;
        pf_key = src.pf_key;
        create_timestamp = src.create_timestamp;
        update_timestamp = src.update_timestamp;
        errorCode = src.errorCode;
        // A new Vector, so adding or removing tokens on either record leaves the other's list
        // alone; the UserToken objects themselves are shared.
        token = new Vector<UserToken>(src.token);
        loginType = src.loginType;
        regChannel = src.regChannel;
        userType = src.userType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public int getUserType() {
        return userType;
    }

    /** A stored record's registration channel and user type, read back by its store. */
    public void restore(String regChannel, int userType) {
        this.regChannel = regChannel;
        this.userType = userType;
    }

    /** The access token: QQ (1), WX (3), the guest uid (5) or cloud login (6). */
    public String getAccessToken() {
        // The first matching token in the list wins, whatever its type.
        for (UserToken t : token) {
            if (t.type == 1 || t.type == 3 || t.type == 5 || t.type == 6) {
                return t.value;
            }
        }
        // No matching token gives "".
        return "";
    }

    /** The pay token: QQ's pay token (2), or the guest uid (5) that guests pay with. */
    public String getPayToken() {
        // Platform 7 looks for type 5, every other platform for type 2.
        int type = platform == 7 ? 5 : 2;
        for (UserToken t : token) {
            if (t.type == type) {
                return t.value;
            }
        }
        return "";
    }

    @Override
    public String toString() {
        // Leaves out nick_name and pf_key; each token prints only its type and expiration.
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + '\'' + ", platform=" + platform
                + ", open_id='" + open_id + '\'' + ", pf='" + pf + '\'' + ", loginType=" + loginType
                + ", token=" + token + '}';
    }
}
