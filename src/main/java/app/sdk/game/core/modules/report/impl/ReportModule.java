package app.sdk.game.core.modules.report.impl;

import app.modules.ModuleBase;

/**
 * The report module of the module table, loaded on first getModule("report").
 */
public class ReportModule extends ModuleBase {

    public ReportModule() {
        // The name by which the module table knows this module.
        moduleName = "report";
    }
}
