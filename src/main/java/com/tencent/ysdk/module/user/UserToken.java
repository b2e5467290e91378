package com.tencent.ysdk.module.user;

/**
 * One token of a login record. Types: 1 QQ access, 2 QQ pay (or login channel), 3 WX access, 4 WX refresh,
 * 5 guest uid, 6 cloud-login access.
 */
public class UserToken {
    public int type;
    public String value = "";
    public long expiration;

    @Override
    public String toString() {
        // Prints type and expiration only, never the token's value.
        return "UserToken{type=" + type + ", expiration=" + expiration + '}';
    }
}
