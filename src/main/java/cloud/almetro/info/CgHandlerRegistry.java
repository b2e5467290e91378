/*
 * Maps login-mode numbers to login strategy handlers, built once when the class loads.
 */
package cloud.almetro.info;

import android.util.SparseArray;

import auth.login.handler.CgInnerLoginHandler;
import auth.login.handler.CgTokenLoginHandler;
import auth.login.handler.PlatformFreeLoginHandler;
import auth.login.handler.UnsupportedLoginHandler;

public class CgHandlerRegistry {

    // Unknown login modes fall back to the handler under -1
    public static CgStrategy getHandler(int key){
        CgStrategy handler = (CgStrategy) handlers.get(key);
        return handler == null ? (CgStrategy) handlers.get(-1) : handler;
    }

    /**
     * Raw SparseArray, so lookups are cast to CgStrategy in getHandler.
     */
    public static final SparseArray handlers;


    static {
        handlers = new SparseArray();
        // Mode -1 is the fallback; modes 4 and 7 also map to their own UnsupportedLoginHandler
        // instances, so e.g. mode 3 and mode 4 both get the unsupported behaviour.
        handlers.put(-1, new UnsupportedLoginHandler());
        handlers.put(1, new CgTokenLoginHandler());
        handlers.put(4, new UnsupportedLoginHandler());
        handlers.put(5, new PlatformFreeLoginHandler());
        handlers.put(6, new CgInnerLoginHandler());
        handlers.put(7, new UnsupportedLoginHandler());

    }


}
