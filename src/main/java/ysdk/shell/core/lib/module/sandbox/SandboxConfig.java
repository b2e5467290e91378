package ysdk.shell.core.lib.module.sandbox;

import com.tencent.ysdk.shell.framework.config.ConfigReader;

/**
 * The app store's sandbox, where the game runs inside the store app and pays through it
 * (config YSDK_YYB_SANDBOX). Holds the sandbox user (uin) and pay token that the store gave last.
 */
public class SandboxConfig {
    /**
     * volatile so values saved on one thread are seen on others; "" until the store's answer is
     * saved.
     */
    private static volatile String uin = "";
    private static volatile String token = "";

    public static boolean isSandbox() {
        // Read from config on each call; false when the key is unset.
        return ConfigReader.getBoolean("YSDK_YYB_SANDBOX", false);
    }

    /** The product that every sandbox goods purchase is signed for (config YSDK_SANDBOX_PRODUCT_ID). */
    public static String getDefaultProductId() {
        // "" when the key is unset.
        return ConfigReader.getString("YSDK_SANDBOX_PRODUCT_ID", "");
    }

    public static void saveUin(String value) {
        uin = value;
    }

    public static void saveToken(String value) {
        token = value;
    }

    public static String getUin() {
        return uin;
    }

    public static String getToken() {
        return token;
    }
}
