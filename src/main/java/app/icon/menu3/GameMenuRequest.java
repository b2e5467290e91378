package app.icon.menu3;

import app.ysdk.shell.internal.base.log.Logger2;
import app.ysdk.shell.internal.base.util.JsonResponse;
import app.ysdk.shell.internal.base.util.UrlUtil;
import app.ysdk.shell.internal.module.icon.FeatureManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.http.HttpRequest;
import com.tencent.ysdk.shell.framework.http.HttpResponse;
import com.tencent.ysdk.shell.framework.http.HttpResponseListener;

public class GameMenuRequest extends HttpRequest {

    public ePlatform platform;
    public String openId;
    public String accessToken;
    public HttpResponseListener callback;

    public GameMenuRequest(ePlatform platform, String openId, String accessToken, HttpResponseListener callback) {
        super("/icon/myapp_game_assist_menu");
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, JsonResponse response) {
        HttpResponse gMResponse = new GameMenuResponse();
        gMResponse.handleResult(code, response);

        if (callback != null) {
            callback.onResponse(gMResponse);
        }
    }

    @Override
    public void onError(int code, String message) {
        HttpResponse gMResponse = new GameMenuResponse();
        gMResponse.handleError(code, message);

        if (callback != null) {
            callback.onResponse(gMResponse);
        }
    }

    @Override
    public String buildUrl() {
        StringBuilder builder = new StringBuilder();
        String pkgName = YsdkCore.getInstance().getAppContext().getPackageName();
        builder.append("cmd").append("=").append("get_game_menu").append("&");
        builder.append("pkg_name").append("=").append(UrlUtil.encode(pkgName)).append("&");
        builder.append("access_token").append("=").append(UrlUtil.encode(accessToken)).append("&");
        builder.append("icon_version").append("=").append(FeatureManager.getInstance().getIconVersion()).append("&");
        builder.append("openappid").append("=").append(YsdkCore.getInstance().getAppId()).append("&");
        builder.append("").append("=").append(platform.val());

        try {
            builder.append(buildCommonParams(platform, openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getUrl() + "?" + builder.toString();
    }
}
