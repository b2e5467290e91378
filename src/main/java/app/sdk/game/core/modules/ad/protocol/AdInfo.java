package app.sdk.game.core.modules.ad.protocol;

/**
 * The start-up ad: its picture, where a tap leads, and the time window (milliseconds since the
 * epoch) in which it may show.
 */
public class AdInfo {
    /**
     * Empty strings by default, so an answer without an ad still gives usable values; the times
     * stay 0 when the answer has none.
     */
    public String imageUrl = "";
    public String actionUrl = "";
    public long startTime;
    public long endTime;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "imageUrl=" + imageUrl + "&actionUrl=" + actionUrl + "&startTime=" + startTime + "&endTime=" + endTime;
    }
}
