/*
 * Mutable share result: a share type, a code (-1 until set), a message, extra info, a capture flag
 * and a URL.
 */
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    /**
     * Codes group by channel: 0 is success, 100x is QQ, 200x is WX, 300x is BBS. Within each
     * group, 1 is a common error and 2 a user cancel, and WX adds sent-failed, auth-denied,
     * unsupported and unknown.
     */
    public static final int SUCCESS = 0;
    public static final int ERR_QQ_ERR_COMM = 1001;
    public static final int ERR_QQ_ERR_USER_CANCEL = 1002;
    public static final int ERR_WX_ERR_ERR_COMM = 2001;
    public static final int ERR_WX_ERR_USER_CANCEL = 2002;
    public static final int ERR_WX_ERR_SENT_FAILED = 2003;
    public static final int ERR_WX_ERR_AUTH_DENIED = 2004;
    public static final int ERR_WX_ERR_UNSUPPORT = 2005;
    public static final int ERR_WX_ERR_UNKNOWN = 2006;
    public static final int ERR_BBS_ERR_COMM = 3001;
    public static final int ERR_BBS_USER_CANCEL = 3002;

    /**
     * URL variants exist for the four QQ and WX targets but not for BBS.
     */
    public enum ShareType {
        QQFriend, QZone, WXFriend, WXTimeLine, BBS, WXFriendURL, WXTimeLineURL, QZoneURL, QQFriendURL
    }

    public ShareType shareType;
    public int retCode = -1;
    public String retMsg = "";
    public String extInfo = "";
    public boolean isFromCap;
    public String url = "";

    @Override
    public String toString() {
        return "ShareRet{shareType=" + shareType + ", retCode=" + retCode + ", retMsg='" + retMsg + "', isFromCap="
                + isFromCap + ", url='" + url + "', extInfo='" + extInfo + "'}";
    }
}
