/*
 * Builds the query URL of the cloud switch pull from a SwitchRequest. ResponseRequest then turns
 * the answer, success or failure, into an UpdateConfResponse for the callback.
 */
package config.update;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.ResponseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Pulls the cloud switches: the answer's sdkConf holds the config values to use.
 */
public class UpdateConfRequest extends ResponseRequest<UpdateConfResponse> {
    public final SwitchRequest param;

    public UpdateConfRequest(SwitchRequest param, ResponseCallback<UpdateConfResponse> callback) {
        super("/conf/get_switch", callback);
        this.param = param;
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder(getBaseUrl());
        // scene opens the query with '?', so each value appended after it starts with '&'.
        sb.append("?scene=").append(param.scene);
        append(sb, "so_md5", param.soMd5);
        append(sb, "sdk_version", param.sdkVersion);
        append(sb, "device_id", param.deviceId);
        append(sb, "api_level", param.apiLevel);
        append(sb, "os_version", param.osVersion);
        append(sb, "app_version", param.appVersion);
        append(sb, "network_type", param.networkType);
        append(sb, "reg_channel", param.regChannel);
        // If the common parameters cannot be built, the error is logged and the URL is returned
        // without them.
        try {
            sb.append(getCommonParams(ePlatform.getEnum(param.platform), param.openId));
        } catch (Exception e) {
            Logger2.error("YSDK Settings", "common params: " + e);
        }
        return sb.toString();
    }

    /**
     * Adds &key=value with only the value passed through UrlUtil.encode, so keys must already be
     * URL-safe.
     */
    public static void append(StringBuilder sb, String key, String value) {
        sb.append('&').append(key).append('=').append(UrlUtil.encode(value));
    }

    @Override
    protected UpdateConfResponse newResponse() {
        return new UpdateConfResponse();
    }
}
