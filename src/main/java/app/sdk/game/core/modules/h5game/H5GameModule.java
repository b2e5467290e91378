package app.sdk.game.core.modules.h5game;

import app.modules.ModuleBase;

/**
 * The H5 game module of the module table.
 */
public class H5GameModule extends ModuleBase {

    public H5GameModule() {
        // The name by which the module table knows this module.
        moduleName = "h5game";
    }
}
