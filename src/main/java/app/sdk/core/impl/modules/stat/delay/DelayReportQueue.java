package app.sdk.core.impl.modules.stat.delay;

import com.tencent.ysdk.module.stat.DelayReport;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Sends the reports made while the app starts a little later, off the main thread and in the
 * order they came, so that start-up is not slowed by them.
 */
public class DelayReportQueue {
    public static final long DELAY_MS = 2000;

    private static final DelayReportQueue instance = new DelayReportQueue();

    /**
     * One thread, and every task waits the same DELAY_MS from its own enqueue, so reports run one
     * at a time in enqueue order.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    public static DelayReportQueue getInstance() {
        return instance;
    }

    public void enqueue(final DelayReport delayReport) {
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                // Caught and logged here; otherwise the exception would stay unseen in the
                // returned future, which is dropped.
                try {
                    delayReport.report.run();
                } catch (Exception e) {
                    Logger2.error("YSDK_REPORT", e);
                }
            }
        }, DELAY_MS, TimeUnit.MILLISECONDS);
    }
}
