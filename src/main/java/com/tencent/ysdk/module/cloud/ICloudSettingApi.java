/*
 * Cloud settings calls: pull for a scene, print all settings, read an MD5.
 */
package com.tencent.ysdk.module.cloud;

public interface ICloudSettingApi {
    String getSoMd5();

    void printAllConfig();

    void pullCloudSettings(int scene);
}
