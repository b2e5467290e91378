package app.feature;

import app.cloud.feature.FeatureApi;
import app.executor.BackgroundExecutor;
import app.modules.ModuleBase;
import app.modules.ModuleManager;
import sdk.base.lib.core.common.log.Logger2;
import sdk.internal.shell.impl.feature.icon.window.IconModule;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowser;

/**
 * Starts the SDK's features by name and answers what the icon feature is at.
 */
public class FeatureManager implements FeatureApi {
    /** The page type the gift-claim page is reported under (the float menu's pages are 1). */
    public static final int GIFT_PAGE_TYPE = 0;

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
     * "torvaTec" opens the backend's gift-claim page over the game; the page knows the launch
     * parameter and the game uid from its cookies, and its claim reaches the game's gift listener
     * through the page's bridge. Any other name is unknown and gives false.
     */
    @Override
    public boolean performFeature(String name) {
        if ("torvaTec".equals(name)) {
            // With YSDK_URL unset, the URL is only the path "/gift/page".
            final String url = ConfigReader.getString("YSDK_URL", "") + "/gift/page";
            // This returns true as soon as the open is posted, so true does not mean the page
            // opened.
            BackgroundExecutor.getInstance().executeOnMain(new Runnable() {
                @Override
                public void run() {
                    // The activity is read when the runnable runs, not when the feature was asked
                    // for.
                    WebBrowser.open(YsdkCore.getInstance().getActivity(), url, GIFT_PAGE_TYPE, null, null, null);
                }
            });
            return true;
        }
        Logger2.warn("YSDK_FEATURE", "unknown feature " + name);
        return false;
    }

    /** The icon module's version, "" while the icon module is not there. */
    public String getIconVersion() {
        ModuleBase module = ModuleManager.getInstance().getModule("icon");
        // A module that is absent, or of another type, gives "".
        return module instanceof IconModule ? ((IconModule) module).getIconVersion() : "";
    }
}
