package sdk.runtime.core.base.module.sandbox.stat;

import app.report.ErrorReporter;

import java.util.Map;

/**
 * Reports a sandbox statistic (a code, with optional values) to the backend.
 */
public class StatReporter {
    public static volatile StatReporter instance;

    public static StatReporter getInstance() {
        if (instance == null) {
            synchronized (StatReporter.class) {
                if (instance == null) {
                    instance = new StatReporter();
                }
            }
        }
        return instance;
    }

    public void report(int code, Map args) {
        ErrorReporter.reportEvent("YSDK_Sandbox_Stat", code, "", args, System.currentTimeMillis(), false);
    }
}
