/*
 * Thin logging helpers that write under the "YSDK_CG" tag at debug, error or info level.
 */
package cloud.almetro.info;

import android.text.TextUtils;

import sdk.base.lib.core.common.log.Logger2;

public class CgLog {


    public static void debug(String msg) {
        // Null or empty messages are dropped rather than logged.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Logger2.debug("YSDK_CG", msg);
    }


    public static void error(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Logger2.error("YSDK_CG", msg);
    }

    public static void info(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Logger2.i("YSDK_CG", msg);
    }

}
