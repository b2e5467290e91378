/*
 * Snapshot of a CgInfo's login fields plus per-attempt timestamp, extra and payload.
 */
package cloud.almetro.info;

import com.tencent.ysdk.framework.common.ePlatform;

public class CgLoginContext {

    /**
     * info must not be null. The user id, token, platform and mode are copied once, so later
     * changes to the CgInfo are not seen through these fields, only through getInfo().
     */
    public static CgLoginContext from(CgInfo info) {
        CgLoginContext ctx = new CgLoginContext();
        ctx.info  = info;
        ctx.cloudUserId = info.getCloudUserId();
        ctx.cloudUserToken = info.getCloudUserToken();
        ctx.platform = info.getPlatform();
        ctx.loginMode = info.getLoginMode();
        return ctx;
    }

    public CgInfo info;
    public int loginMode;
    /**
     * Starts at 0 and stays so until setTimestamp is called.
     */
    public long timestamp;
    /**
     * Extra and payload start as "" and are set only by their setters.
     */
    public String extra = "";
    public ePlatform platform;
    public String cloudUserId;
    public String cloudUserToken;
    public String payload = "";

    public String getCloudUserToken() {
        return cloudUserToken;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public CgInfo getInfo() {
        return info;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public String getExtra() {
        return extra;
    }

    public String getPayload() {
        return payload;
    }

    public ePlatform getPlatform() {
        return platform;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
