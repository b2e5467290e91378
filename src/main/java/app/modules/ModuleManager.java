/*
 * Keeps a name-to-class table and one live instance per module name, and drives module creation
 * and start. loadDefaultModules sets started and loads a fixed list of names; each load runs
 * through loadModuleByName, then createModule, canLoad, a reflective no-argument constructor,
 * onCreate and finally registerModule into the shared modules map. startAll is called afterwards
 * and gives every registered module onStart, running the startup checks first in debug mode. Once
 * started is set, getModule creates any table entry on first request. Loading and the singleton
 * both lock on the class object.
 */
package app.modules;

import android.text.TextUtils;

import sdk.base.lib.core.common.log.Logger2;
import app.base.util.StringUtils;
import app.sdk.game.core.modules.antiaddiction.impl.AntiAddictionModule;
import app.sdk.game.core.modules.bugly.impl.BuglyModule;
import app.sdk.game.core.modules.h5game.H5GameModule;
import sdk.internal.shell.impl.feature.icon.window.IconModule;
import app.sdk.game.core.modules.immersiveicon.impl.ImmersiveIconModule;
import app.torvatec.TorvaTecManager;
import app.msgbox.impl.MsgBoxModule;
import ysdk.pay.PayModule;
import app.sdk.game.core.modules.report.impl.ReportModule;
import app.share.ShareManager;
import app.sdk.game.core.modules.stat.impl.StatModule;
import app.login.user.UserServiceModule;
import app.sdk.game.core.modules.user.impl.freelogin.FreeLoginModule;
import user.guest.GuestUserModule;
import app.sdk.plugin.core.modules.login.user.qq.QQUserModule;
import app.login.wx.WxUserModule;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.debug.DebugTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModuleManager {

    /**
     * Keys are module names and values are classes created through their accessible no-argument
     * constructor; a class that is not a ModuleBase is instantiated by createModule but never
     * registered.
     */
    public static final HashMap moduleFactories;
    public static volatile ModuleManager instance;


    static {
        moduleFactories = new HashMap();
        moduleFactories.put("user_qq", QQUserModule.class);
        moduleFactories.put("user_wx", WxUserModule.class);
        moduleFactories.put("user_guest", GuestUserModule.class);
        moduleFactories.put("user_free_login", FreeLoginModule.class);
        moduleFactories.put("user", UserServiceModule.class);
        moduleFactories.put("stat", StatModule.class);
        moduleFactories.put("report", ReportModule.class);
        moduleFactories.put("bugly", BuglyModule.class);
        moduleFactories.put("pay", PayModule.class);
        moduleFactories.put("icon", IconModule.class);
        moduleFactories.put("immersiveIcon", ImmersiveIconModule.class);
        moduleFactories.put("torvaTec", TorvaTecManager.class);
        moduleFactories.put("msgBox", MsgBoxModule.class);
        moduleFactories.put("share", ShareManager.class);
        moduleFactories.put("h5game", H5GameModule.class);
        moduleFactories.put("antiAddiction", AntiAddictionModule.class);
    }

    /**
     * Name to live module; filled through registerModule, which loadModuleByName reaches under the
     * class lock but which can also be called directly without it.
     */
    public final HashMap modules;
    /**
     * Set only by loadDefaultModules; before that, getModule only returns modules that are already
     * registered.
     */
    public boolean started;


    public ModuleManager() {
        this.modules = new HashMap();
    }

    /**
     * Double-checked lazy singleton: the volatile instance field makes the fully built manager
     * visible to threads that skip the lock.
     */
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every module gets onStart; the checks only run in debug mode. Any exception stops the rest
     * of the onStart calls and is only printed.
     */
    public void startAll() {
        // In release mode only a log line is written and the checks and DebugTools hooks are
        // skipped, but every module still gets onStart.
        boolean debugMode = YsdkCore.getInstance().isDebugMode();
        if (!debugMode) {
            Logger2.debug("YSDK is using release domain");
        }
        try {
            if (debugMode) {
                // dev 模块
                DebugTools.onCheckStart();
                // Checks run before any onStart so configuration faults are reported before
                // modules start using that configuration.
                StartupChecks.runAll();
            }
            // HashMap iteration order is unspecified, so modules receive onStart in an order
            // unrelated to the order they were loaded.
            Iterator<Map.Entry<String, ModuleBase>> iter = modules.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ModuleBase> entry = iter.next();
                entry.getValue().onStart();
            }
            if (debugMode) {
                DebugTools.onCheckEnd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // register a module
    public final void registerModule(final String name, final ModuleBase module) {
        if (module == null) {
            return;
        }
        // An explicit name wins over the module's own field: registerModule("pay", m) with
        // m.moduleName "x" stores under "pay", registerModule(null, m) stores under "x", and with
        // both null nothing is stored; a name already present is replaced.
        String moduleName = module.moduleName;
        if (moduleName == null && name == null) {
            return;
        }

        if (name != null) {
            moduleName = name;
        }
        modules.put(moduleName, module);
    }

    // create a module
    public final void createModule(String name, Class clazz) {
        try {
            if (canLoad(name)) {
                // newInstance throws InstantiationException or IllegalAccessException when the
                // class has no accessible no-argument constructor; both are caught below and only
                // printed, so the module is just absent.
                Object module = clazz.newInstance();
                if (module instanceof ModuleBase) {
                    ((ModuleBase) module).onCreate();
                    registerModule(name, (ModuleBase) module);
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the QQ login, WeChat login and pay modules are gated, each on its configured id; an
     * empty id makes DebugTools record it and the module is never created, so getModule returns
     * null for that name while every other name passes.
     */
    public final boolean canLoad(String name) {
        if (name.equals("user_qq")) {
            if (StringUtils.isEmpty(YsdkCore.getInstance().getQqAppId())) {
                DebugTools.onQqAppIdMissing();
                return false;
            }
            return true;
        }
        if (name.equals("user_wx")) {
            if (StringUtils.isEmpty(YsdkCore.getInstance().getWxAppId())) {
                DebugTools.onWxAppIdMissing();
                return false;
            }
            return true;
        }

        if (name.equals("pay")) {
            if (StringUtils.isEmpty(YsdkCore.getInstance().getOfferId())) {
                DebugTools.onPayAppIdMissing();
                return false;
            }
            return true;
        }

        return true;
    }

    public ModuleBase getModule(String moduleName) {
        ModuleBase module = (ModuleBase) modules.get(moduleName);

        if (module != null) {
            return module;
        }

        // if default modules have not been loaded, there is no need to load separately.
        if (!started) {
            return null;
        }

        // After start, a name that is not yet loaded is created here on demand; the second lookup
        // can still give null, for example when canLoad refused it.
        loadModuleByName(moduleName);
        return (ModuleBase) modules.get(moduleName);
    }

    public void loadDefaultModules() {
        // The flag is set before loading so any getModule call made while these defaults are
        // created can already load on demand.
        started = true;
        // report, bugly, torvaTec, share and antiAddiction are in the table but not in this list,
        // so they exist only after getModule asks for them once started is set.
        loadModuleByName("stat");
        loadModuleByName("msgBox");
        loadModuleByName("user_qq");
        loadModuleByName("user_wx");
        loadModuleByName("user_guest");
        loadModuleByName("user");
        loadModuleByName("user_free_login");
        loadModuleByName("pay");
        loadModuleByName("immersiveIcon");
        loadModuleByName("h5game");
        loadModuleByName("icon");
    }

    public final boolean isLoaded(String moduleName) {
        // A key mapped to null counts as not loaded, so such a name would be created again.
        if (!modules.containsKey(moduleName) || (modules.get(moduleName) == null)) {
            return false;
        }
        Logger2.info("ModuleManager", "moduleName is exist = " + moduleName);
        return true;
    }

    public final void loadModuleByName(String moduleName) {
        Logger2.info("ModuleManager", "loadModuleByName " + moduleName);
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        // Lock-free fast path; the lock below is the same class lock getInstance uses, so loading
        // a module briefly excludes the first singleton creation.
        if (isLoaded(moduleName)) {
            return;
        }
        synchronized (ModuleManager.class) {
            // 双重判断，防止load过程中再次判断为未初始化
            if (isLoaded(moduleName)) {
                return;
            }
            createModule(moduleName, (Class) moduleFactories.get(moduleName));
        }
    }
}
