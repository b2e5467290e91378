package app.cloud.report;

/**
 * Hands on the reports waiting to be sent. ErrorReporter sends each report as it is made, so
 * nothing waits and there is nothing to hand on.
 */
public class ReportUtil {
    /**
     * This does nothing, so it can be called any number of times.
     */
    public static void flush() {
    }
}
