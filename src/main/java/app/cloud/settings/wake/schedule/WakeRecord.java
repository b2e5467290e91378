package app.cloud.settings.wake.schedule;

/**
 * When the app store was last woken, and how many times within that day.
 */
public class WakeRecord {
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis by WakeScheduler.
     */
    public final long lastTimeStamp;
    public final int lastWakeCount;

    public WakeRecord(long lastTimeStamp, int lastWakeCount) {
        this.lastTimeStamp = lastTimeStamp;
        this.lastWakeCount = lastWakeCount;
    }
}
