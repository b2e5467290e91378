package app.feature;

import app.cloud.feature.FeatureApi;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import app.torvatec.GiftRequest;
import sdk.base.lib.core.common.log.Logger2;
import sdk.internal.shell.impl.feature.icon.window.IconModule;

import com.tencent.ysdk.shell.framework.request.RequestManager;

/**
 * Starts the SDK's features by name and answers what the icon feature is at.
 */
public class FeatureManager implements FeatureApi {
    public static volatile FeatureManager instance;

    public static FeatureManager getInstance() {
        if (instance == null) {
            synchronized (FeatureManager.class) {
                if (instance == null) {
                    instance = new FeatureManager();
                }
            }
        }
        return instance;
    }

    /**
     * "torvaTec" claims the launch gift: the gift the backend gives for the launch parameter
     * goes to the game's gift listener. Any other name is unknown and gives false.
     */
    @Override
    public boolean performFeature(String name) {
        if ("torvaTec".equals(name)) {
            RequestManager.getInstance().send(new GiftRequest());
            return true;
        }
        Logger2.warn("YSDK_FEATURE", "unknown feature " + name);
        return false;
    }

    /** The icon module's version, "" while the icon module is not there. */
    public String getIconVersion() {
        ModuleBase module = ModuleManager.getInstance().getModule("icon");
        return module instanceof IconModule ? ((IconModule) module).getIconVersion() : "";
    }
}
