/*
 * Exposes the cloud-settings interface through one lazily created shared instance. Each call hands
 * off to another component: the library checksum goes to SwitchFetcher, printing goes to
 * ConfigReader, and pulls go to SettingsManager.
 */
package app.cloud.settings;

import app.cloud.feature.FeatureApi;
import app.cloud.settings.pull.SwitchFetcher;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.shell.framework.config.ConfigReader;

@YSDKSupportVersion("1.2.4")
public class CloudSettingsApi implements ICloudSettingApi {
    public static volatile CloudSettingsApi instance;

    /**
     * The field is volatile, so a thread that sees it non-null outside the lock also sees a fully
     * built object. The second null check inside the lock stops two racing threads from each
     * creating an instance.
     */
    public static CloudSettingsApi getInstance() {
        if (instance == null) {
            // 注意: 这里锁的是 FeatureApi 的类对象
            synchronized (FeatureApi.class) {
                if (instance == null) {
                    instance = new CloudSettingsApi();
                }
            }
        }
        return instance;
    }

    @Override
    public String getSoMd5() {
        Logger.d("getSoMd5");
        return SwitchFetcher.getInstance().computeSoMd5();
    }

    @Override
    public void printAllConfig() {
        ConfigReader.printAll();
    }

    @Override
    public void pullCloudSettings(int scene) {
        Logger.d("pullCloudSettings");
        SettingsManager.getInstance().pullSettings(scene);
    }
}
