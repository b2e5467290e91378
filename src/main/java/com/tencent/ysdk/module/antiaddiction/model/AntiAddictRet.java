package com.tencent.ysdk.module.antiaddiction.model;

/**
 * An anti-addiction verdict: ret 0 means the game must act on it (show title/content).
 */
public class AntiAddictRet {
    /**
     * Defaults to 1, so a verdict that was never filled in does not require action.
     */
    public int ret = 1;
    public String msg = "";
    public String title = "";
    public String content = "";

    @Override
    public String toString() {
        return "AntiAddictRet{ret=" + ret + ", msg='" + msg + "', title='" + title + "', content='" + content + "'}";
    }
}
