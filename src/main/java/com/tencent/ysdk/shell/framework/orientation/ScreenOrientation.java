/*
 * Maps each Android ActivityInfo screen-orientation constant to a named value and back. getValue
 * gives the raw int to hand to the platform; fromValue scans the constants for a match.
 */
package com.tencent.ysdk.shell.framework.orientation;

import android.content.pm.ActivityInfo;

/**
 * An activity's declared screen orientation, as the ActivityInfo.screenOrientation values.
 */
public enum ScreenOrientation {
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    USER(ActivityInfo.SCREEN_ORIENTATION_USER),
    BEHIND(ActivityInfo.SCREEN_ORIENTATION_BEHIND),
    SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
    NOSENSOR(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR),
    SENSOR_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
    SENSOR_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
    REVERSE_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE),
    REVERSE_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT),
    FULL_SENSOR(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR),
    USER_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE),
    USER_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT),
    FULL_USER(ActivityInfo.SCREEN_ORIENTATION_FULL_USER),
    LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

    /**
     * The raw ActivityInfo int; fromValue(getValue()) returns the same constant.
     */
    private final int value;

    ScreenOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives SENSOR, the default the SDK starts with.
     */
    public static ScreenOrientation fromValue(int value) {
        // Linear scan over the sixteen constants, whose values are all distinct, so at most one
        // matches: SCREEN_ORIENTATION_PORTRAIT gives PORTRAIT, while 99 falls through.
        for (ScreenOrientation orientation : values()) {
            if (orientation.value == value) {
                return orientation;
            }
        }
        return SENSOR;
    }
}
