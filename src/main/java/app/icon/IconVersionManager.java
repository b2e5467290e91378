package app.icon;

import com.tencent.ysdk.shell.framework.config.ConfigReader;

/**
 * The version of the floating icon the game uses (YSDK_ICON_VERSION in ysdkconf.ini).
 */
public class IconVersionManager {
    private static final IconVersionManager instance = new IconVersionManager();

    public static IconVersionManager getInstance() {
        return instance;
    }

    public String getVersion() {
        // Falls back to "YSDK_2" when the key is absent from the config.
        return ConfigReader.getString("YSDK_ICON_VERSION", "YSDK_2");
    }
}
