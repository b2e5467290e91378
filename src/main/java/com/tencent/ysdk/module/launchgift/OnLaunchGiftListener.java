/*
 * Receives a gift's id, timestamp and data when notified.
 */
package com.tencent.ysdk.module.launchgift;

public interface OnLaunchGiftListener {
    void notifyTorvaTec(String giftId, long timestamp, String giftData);
}
