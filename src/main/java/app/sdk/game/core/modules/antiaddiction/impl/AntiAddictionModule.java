package app.sdk.game.core.modules.antiaddiction.impl;

import app.modules.ModuleBase;

/**
 * The anti-addiction module of the module table; the judgement itself is AntiAddictManager's.
 */
public class AntiAddictionModule extends ModuleBase {

    public AntiAddictionModule() {
        // The name by which the module table knows this module.
        moduleName = "antiAddiction";
    }
}
