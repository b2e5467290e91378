package sdk.internal.shell.impl.feature.icon;

import app.modules.ModuleBase;
import app.modules.ModuleManager;

/**
 * The icon side's red points, by id. A change is handed to the icon module, which refreshes the
 * floating icon's red point.
 */
public class RedPointStore {

    public static void setRedPoint(String id, boolean show) {
        ModuleBase module = ModuleManager.getInstance().getModule("icon");
        if (module instanceof IconFeature) {
            ((IconFeature) module).onRedPointChanged(id, show);
        }
    }
}
