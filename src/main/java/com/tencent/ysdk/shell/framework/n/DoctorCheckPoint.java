package com.tencent.ysdk.shell.framework.n;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Doctor check-points: each call logs that its step of the login flow was reached.
 */
public class DoctorCheckPoint {
    /**
     * Every step below logs through this under one tag, so a single filter shows the login flow in
     * order.
     */
    public static void checkPoint(String step) {
        Logger2.i("YSDK_DOCTOR", "check point: " + step);
    }

    // user module notifies the game of a login result
    public static void notifyLogin() {
        checkPoint("notify login");
    }

    // QQ module created
    public static void qqInit() {
        checkPoint("qq init");
    }

    // QQ interactive login started
    public static void qqLogin() {
        checkPoint("qq login");
    }

    // user module notifies the game of a relation result
    public static void notifyRelation() {
        checkPoint("notify relation");
    }

    // WX interactive login started
    public static void wxLogin() {
        checkPoint("wx login");
    }

    // user module notifies the game of a wake-up
    public static void notifyWakeup() {
        checkPoint("notify wakeup");
    }
}
