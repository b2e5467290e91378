package app.cloud.settings.wake.schedule;

import android.content.pm.PackageInfo;

/**
 * The wake rules from the config, the installed app store (null when absent) and the last wake.
 */
public class WakeRequest {
    public final boolean wakeSwitch;
    public final int wakeTimes;
    /**
     * 0 means a single attempt. A value of n allows up to n + 1 broadcasts.
     */
    public final int retryTimes;
    /**
     * An installed app store whose versionCode is below this value is never woken.
     */
    public final long yybMinVersion;
    public final PackageInfo yybInfo;
    /**
     * Must not be null, because schedule reads it once the switch and version checks pass.
     */
    public final WakeRecord last;

    public WakeRequest(boolean wakeSwitch, int wakeTimes, int retryTimes, long yybMinVersion, PackageInfo yybInfo,
                       WakeRecord last) {
        this.wakeSwitch = wakeSwitch;
        this.wakeTimes = wakeTimes;
        this.retryTimes = retryTimes;
        this.yybMinVersion = yybMinVersion;
        this.yybInfo = yybInfo;
        this.last = last;
    }
}
