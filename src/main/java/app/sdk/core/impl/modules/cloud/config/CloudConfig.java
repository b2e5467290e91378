package app.sdk.core.impl.modules.cloud.config;

import com.tencent.ysdk.shell.framework.config.ConfigReader;

/**
 * Whether the game takes the cloud-game host's settings (channel) when it runs there
 * (YSDK_CLOUD_GAME_SWITCH, on unless the config turns it off).
 */
public class CloudConfig {
    private static final CloudConfig instance = new CloudConfig();

    public static CloudConfig getInstance() {
        return instance;
    }

    public boolean isCloudSupported() {
        // Read from the config on every call; a missing key counts as on.
        return ConfigReader.getBoolean("YSDK_CLOUD_GAME_SWITCH", true);
    }
}
