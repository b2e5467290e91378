/*
 * Builds the query string for the game assist menu request and turns the server's success or
 * failure into a GameMenuResponse for the optional callback. The constructor fixes the request
 * path and stores the platform, openId, access token and callback, which getUrl and the two result
 * handlers read later. onSuccess and onFailure each create a fresh response, so every delivery
 * carries only its own result.
 */
package app.icon.menu3;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;
import app.feature.FeatureManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.BaseResponse;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

public class GameMenuRequest extends BaseRequest {

    public ePlatform platform;
    public String openId;
    public String accessToken;
    public ResponseCallback callback;

    /**
     * callback may be null; the result is then still parsed and simply dropped.
     */
    public GameMenuRequest(ePlatform platform, String openId, String accessToken, ResponseCallback callback) {
        super("/icon/myapp_game_assist_menu");
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, JsonResponse response) {
        BaseResponse gMResponse = new GameMenuResponse();
        gMResponse.handleSuccess(code, response);

        if (callback != null) {
            callback.onResponse(gMResponse);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        BaseResponse gMResponse = new GameMenuResponse();
        gMResponse.handleFailure(code, message);

        if (callback != null) {
            callback.onResponse(gMResponse);
        }
    }

    @Override
    public String getUrl() {
        // Pairs are joined as key=value with '&' between them. The last fixed pair has no trailing
        // '&', and getCommonParams' output is appended right after it with no separator added
        // here.
        StringBuilder builder = new StringBuilder();
        String pkgName = YsdkCore.getInstance().getContext().getPackageName();
        builder.append("cmd").append("=").append("get_game_menu").append("&");
        // Only the package name and access token are URL-encoded; icon version, app id and
        // platform value are appended as they are.
        builder.append("pkg_name").append("=").append(UrlUtil.encode(pkgName)).append("&");
        builder.append("access_token").append("=").append(UrlUtil.encode(accessToken)).append("&");
        builder.append("icon_version").append("=").append(FeatureManager.getInstance().getIconVersion()).append("&");
        builder.append("openappid").append("=").append(YsdkCore.getInstance().getAppId()).append("&");
        builder.append("").append("=").append(platform.val());

        // If building the common parameters throws, the error is logged and "" is returned instead
        // of a partial URL, so callers must be ready for an empty address.
        try {
            builder.append(getCommonParams(platform, openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getBaseUrl() + "?" + builder.toString();
    }
}
