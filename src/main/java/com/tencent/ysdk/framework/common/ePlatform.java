/*
 * Lists the login platforms, each with a number, a short pf string and a display name. getEnum
 * maps a number back to its platform.
 */
package com.tencent.ysdk.framework.common;

/**
 * The login platforms, with the numbers that login records, requests and reports carry.
 */
public enum ePlatform {
    None(0, "none", "None"),
    QQ(1, "qq", "QQ"),
    WX(2, "wx", "WX"),
    Guest(7, "guest", "Guest");

    private final int value;
    private final String pf;
    private final String name;

    ePlatform(int value, String pf, String name) {
        this.value = value;
        this.pf = pf;
        this.name = name;
    }

    public int val() {
        return value;
    }

    public String pfStr() {
        return pf;
    }

    public String platformStr() {
        return name;
    }

    /**
     * Scans values() in order. A number with no match, such as 3, returns None rather than null.
     */
    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return None;
    }
}
