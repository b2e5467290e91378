/*
 * Lazily resolves and caches the TorvaTecApi module, and implements ILaunchGiftApi by forwarding
 * each call to it. getInstance creates one shared instance using double-checked locking on the
 * volatile field. getApi asks ModuleManager for the "torvaTec" module on each call until one is
 * found, then reuses it. While no matching module exists, each forwarding method does nothing and
 * checkTorvaTec returns false.
 */
package app.prileria.gift;

import app.modules.ModuleBase;
import app.modules.ModuleManager;

import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;
import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

public class TorvaTecManager implements ILaunchGiftApi {
    public static volatile TorvaTecManager instance;
    public TorvaTecApi api = null;

    public TorvaTecManager() {
    }

    public static TorvaTecManager getInstance() {
        if (instance == null) {
            synchronized (TorvaTecManager.class) {
                if (instance == null) {
                    instance = new TorvaTecManager();
                }
            }
        }
        return instance;
    }

    /**
     * api is set only when a module of the right type is found and is never cleared. A missing
     * module is therefore looked up again on later calls. A module registered under this name that
     * does not implement TorvaTecApi is ignored, and null is returned.
     */
    public final TorvaTecApi getApi() {
        if (api != null) {
            return api;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            ModuleBase moduleApi = moduleManager.getModule("torvaTec");
            if (moduleApi instanceof TorvaTecApi) {
                api = (TorvaTecApi) moduleApi;
            }
        }
        return api;
    }

    @Override
    public boolean checkTorvaTec() {
        TorvaTecApi torvaTecApi = getApi();
        if (torvaTecApi != null) {
            return torvaTecApi.checkTorvaTec();
        }
        return false;
    }

    @Override
    public void regOnTorvaTecListener(OnLaunchGiftListener listener) {
        TorvaTecApi torvaTecApi = getApi();
        if (torvaTecApi != null) {
            torvaTecApi.regOnTorvaTecListener(listener);
        }
    }

    @Override
    public void setGameUID(String uid) {
        TorvaTecApi torvaTecApi = getApi();
        if (torvaTecApi != null) {
            torvaTecApi.setGameUID(uid);
        }
    }

    @Override
    public void showTorvaTecView() {
        TorvaTecApi torvaTecApi = getApi();
        if (torvaTecApi != null) {
            torvaTecApi.showTorvaTecView();
        }
    }
}
