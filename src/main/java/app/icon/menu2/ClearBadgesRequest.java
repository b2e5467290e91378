/*
 * Builds the request URL for the clean_badges endpoint, which clears the badge for one target, and
 * only logs the result. getUrl assembles the app id, the encoded access token and the target. It
 * logs them with the token masked, then appends the shared common parameters.
 */
package app.icon.menu2;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.BaseRequest;

public class ClearBadgesRequest extends BaseRequest {

    public final String openId;
    public final String accessToken;
    public final ePlatform platform;
    public final String target;

    public ClearBadgesRequest(String openId, String accessToken, ePlatform platform, String target) {
        super("/msg/clean_badges");
        this.openId = openId;
        this.accessToken = accessToken;
        this.target = target;
        this.platform = platform;
    }

    @Override
    public String getUrl() {
        StringBuilder param = new StringBuilder();
        param.append("&").append("appid");
        param.append("=").append(getAppId());
        param.append("&").append("access_token");
        param.append("=")
                .append(UrlUtil.encode(accessToken));
        param.append("&").append("target")
                .append("=").append(target);
        // The logged copy swaps the encoded token for asterisks. Masking matches only because it
        // searches for the same encoded form that was appended.
        Logger2.info(param.toString().replace("access_token=" + UrlUtil.encode(accessToken), "access_token=***"));

        try {
            param.append(getCommonParams(platform, openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.reportError(
                    "YSDK_DOCTOR",
                    "获取URL通用参数异常");
            // An empty string signals that the common parameters failed; no partial URL is
            // returned.
            return "";
        }

        return getBaseUrl() + "?" + param.toString();
    }


    public final String getAppId() {
        // The WX platform is identified by getWxAppId, every other platform by the plain app id.
        if (platform == ePlatform.WX) {
            return YsdkCore.getInstance().getWxAppId();
        }
        return YsdkCore.getInstance().getAppId();
    }

    @Override
    public void onSuccess(int flag, JsonResponse json) {
        Logger2.info("清除红点成功 target = " + target);
    }

    @Override
    public void onFailure(int flag, String msg) {
        Logger2.error("清除红点失败 target = " + target + " err = " + msg);
    }
}
