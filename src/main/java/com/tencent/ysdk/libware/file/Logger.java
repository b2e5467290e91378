/*
 * Forwards short-named debug, warn and error calls to Logger2, with or without a tag.
 */
package com.tencent.ysdk.libware.file;

import sdk.base.lib.core.common.log.Logger2;

/**
 * The SDK's short-form log (d/w/e), written through {@link Logger2}.
 */
public class Logger {
    public static void d(String msg) {
        Logger2.debug(msg);
    }

    public static void d(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    public static void e(String msg) {
        Logger2.error(msg);
    }

    public static void e(String tag, String msg) {
        Logger2.error(tag, msg);
    }

    /**
     * Only String.valueOf of the throwable is logged, so a null prints as "null" and no stack
     * trace is passed on.
     */
    public static void e(String tag, Throwable t) {
        Logger2.error(tag, String.valueOf(t));
    }
}
