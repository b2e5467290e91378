package app.core;

import app.modules.ModuleManager;

import ysdk.pay.PayModule;

/**
 * Reaches the SDK's shared state: the pay module holds whether pay is open and the message shown
 * when it is not.
 */
public class CoreManager {
    public static volatile CoreManager instance;

    public static CoreManager getInstance() {
        if (instance == null) {
            synchronized (CoreManager.class) {
                if (instance == null) {
                    instance = new CoreManager();
                }
            }
        }
        return instance;
    }

    public PayModule getPayModule() {
        // A module of another type registered under "pay" throws ClassCastException here.
        return (PayModule) ModuleManager.getInstance().getModule("pay");
    }
}
