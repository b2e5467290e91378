package app.modules;

/**
 * Base type for modules created by ModuleManager. Subclasses need a public no-arg constructor
 * because they are built with Class.newInstance.
 */
public abstract class ModuleBase {

    public String moduleName = null;

    // called immediately after created
    public void onCreate() {

    }

    // called from ModuleManager.startAll()
    public void onStart() {

    }
}
