package config.rules;

import com.tencent.ysdk.shell.framework.config.ConfigReader;

import sdk.base.lib.core.common.log.Logger2;

/**
 * The config side of a settings pull: the switch answer is saved by ConfigWriter, and here the
 * values read from the config file are dropped so that the next read takes them afresh.
 */
public class ConfigUpdater {
    public static volatile ConfigUpdater instance;

    public static ConfigUpdater getInstance() {
        if (instance == null) {
            synchronized (ConfigUpdater.class) {
                if (instance == null) {
                    instance = new ConfigUpdater();
                }
            }
        }
        return instance;
    }

    public void fetchConfig(int scene) {
        Logger2.info("YSDK Settings", "fetchConfig scene " + scene);
        ConfigReader.reload();
    }
}
