/*
 * Callbacks for the host's notifications: cloud ids, login and pay results as JSON text, device
 * info, and client events.
 */
package com.tencent.gamematrixsdk;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

/**
 * Receives the cloud-game host's notifications; registered through CgSdk.register.
 */
public interface CgSdkEvent {
    void onCloudInfo(CloudInfo info);

    void onLoginRet(String json);

    void onMidasPayRet(String json);

    void onDeviceInfo(DeviceInfo info);

    void onClientEvent(String event);
}
