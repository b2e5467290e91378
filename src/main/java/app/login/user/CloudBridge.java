/*
 * Declares the operations of a cloud game bridge: checking the cloud environment, handing over
 * game info, sending game events, checking platform support and reading the cloud channel,
 * platform and biz ids.
 */
package app.login.user;

import com.tencent.ysdk.framework.common.ePlatform;

import cloud.almetro.info.CgInfo;

public interface CloudBridge {
    boolean isCloudEnv();
    void setGameInfo(final CgInfo cgInfo);
    void updateGameInfo(final CgInfo cgInfo);
    void sendGameEvent(final String data);
    boolean isPlatformSupported(ePlatform platform);
    String getCloudChannelId();
    String getCloudPlatformId();
    String getCloudBizId();
}
