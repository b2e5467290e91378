package com.tencent.ysdk.module.stat;

/** A report held back by DelayReportQueue until its turn. */
public class DelayReport {
    public final Runnable report;

    /**
     * The runnable is kept as given; null is not checked.
     */
    public DelayReport(Runnable report) {
        this.report = report;
    }
}
