package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;

import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * A backend call: the subclass builds the full URL and turns the answer into its response;
 * RequestManager sends it off the main thread and calls back on the main thread.
 */
public abstract class BaseRequest {
    public final String path;
    public boolean isAuthRequest;
    /**
     * In milliseconds; RequestManager sends a negative value at once, as if it were 0.
     */
    public int delay;

    public BaseRequest(String path) {
        this.path = path;
    }

    /** The full URL: getBaseUrl() followed by the query. */
    public abstract String getUrl();

    /** The server answered with a JSON body (code is the HTTP status). */
    public abstract void onSuccess(int code, JsonResponse body);

    /** No usable answer: an HTTP error status, a network failure (-1) or a malformed body (-2). */
    public abstract void onFailure(int code, String msg);

    /** The backend (config key YSDK_URL) followed by this request's path. */
    public String getBaseUrl() {
        // No separator is added here, so path must bring whatever joins it to the base URL.
        return ConfigReader.getString("YSDK_URL", "") + path;
    }

    /** Bytes to POST (an upload); null sends a GET. */
    public byte[] getBody() {
        return null;
    }

    /** Milliseconds to wait before sending. */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** The parameters every request carries, each led by '&'. */
    public String getCommonParams(ePlatform platform, String openId) throws Exception {
        YsdkCore core = YsdkCore.getInstance();
        // Every pair starts with '&', so the result goes after an existing query parameter, not
        // directly after '?'.
        StringBuilder sb = new StringBuilder();
        sb.append("&appid=").append(UrlUtil.encode(core.getAppId()));
        sb.append("&openid=").append(UrlUtil.encode(openId));
        // A null platform sends pf=0; the value is a number, so it is not encoded.
        sb.append("&pf=").append(platform == null ? 0 : platform.val());
        sb.append("&channel=").append(UrlUtil.encode(core.getChannel()));
        sb.append("&offerid=").append(UrlUtil.encode(core.getOfferId()));
        sb.append("&pkg=").append(UrlUtil.encode(core.getContext().getPackageName()));
        // Seconds, not milliseconds: 1700000000123 ms gives ts=1700000000.
        sb.append("&ts=").append(System.currentTimeMillis() / 1000);
        return sb.toString();
    }
}
