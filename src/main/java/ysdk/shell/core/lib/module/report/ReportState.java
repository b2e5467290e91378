package ysdk.shell.core.lib.module.report;

/**
 * The kind of purchase under way ("recharge" or "buygoods"), carried by every pay report.
 */
public class ReportState {
    /**
     * volatile so a type set on one thread is seen by reports on another; "" until the first
     * purchase sets it, and the last set wins.
     */
    private static volatile String buyType = "";

    public static void setBuyType(String type) {
        buyType = type;
    }

    public static String getBuyType() {
        return buyType;
    }
}
