package config.update;

/**
 * What a switch pull sends: the device and build at start (scene 0), the account at login
 * (scene 1).
 */
public class SwitchRequest {
    public String appId = "";
    public int scene;
    public String soMd5 = "";
    public String sdkVersion = "";
    public String deviceId = "";
    public String apiLevel = "";
    public String osVersion = "";
    public String channel = "";
    public String appVersion = "";
    public String packageName = "";
    public String networkType = "";
    public String openId = "";
    public int platform;
    public String regChannel = "";
}
