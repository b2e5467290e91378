package app.sdk.game.core.modules.stat.impl;

import app.modules.ModuleBase;

/**
 * The statistics module of the module table, loaded first by loadDefaultModules.
 */
public class StatModule extends ModuleBase {

    public StatModule() {
        // The name by which the module table knows this module.
        moduleName = "stat";
    }
}
