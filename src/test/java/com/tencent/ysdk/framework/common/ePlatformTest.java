/*
 * Checks that ePlatform.getEnum maps 1, 2, 7 and 0 to QQ, WX, Guest and None, that 8 also gives
 * None, and that every constant round-trips through its val().
 */
package com.tencent.ysdk.framework.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ePlatformTest {
    @Test
    public void getEnumMapsTheRecordedPlatformNumbers() {
        assertEquals(ePlatform.QQ, ePlatform.getEnum(1));
        assertEquals(ePlatform.WX, ePlatform.getEnum(2));
        assertEquals(ePlatform.Guest, ePlatform.getEnum(7));
        assertEquals(ePlatform.None, ePlatform.getEnum(0));
        // 8 is what a cloud login record carries before its platform is known.
        assertEquals(ePlatform.None, ePlatform.getEnum(8));
        // The round trip holds only if no two constants share a val().
        for (ePlatform platform : ePlatform.values()) {
            assertEquals(platform, ePlatform.getEnum(platform.val()));
        }
    }
}
