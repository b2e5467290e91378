/*
 * Requests the floating icon's menu for this package and menu tag, then hands the outcome to the
 * caller. getUrl builds the query from the command, package name, access token, icon version, menu
 * tag, app id and platform. It logs the query with the token masked, then appends the common
 * parameters. Success and failure both wrap the outcome in a fresh IconMenuResponse and deliver it
 * through the same onResponse. The receiver must therefore inspect the response to tell the two
 * apart.
 */
package app.icon.menu2;

import app.icon.IconVersionManager;
import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

/**
 * @Desc 获取浮标按钮信息请求
 */
public class GetIconMenuRequest extends BaseRequest {

    /**
     * getUrl reads these public fields when it runs, not when the object is constructed.
     */
    public ePlatform platform;
    public String openId;
    public String accessToken;
    public String menuTag;
    public ResponseCallback callback;

    public GetIconMenuRequest(ePlatform platform, String openId, String accessToken, String menuTag,
            ResponseCallback callback) {
        super("/icon/myapp_game_assist_menu");
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.menuTag = menuTag;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        StringBuilder param = new StringBuilder();
        // The package name, token and menu tag are URL-encoded; the icon version, app id and
        // platform value are appended as they are.
        param.append("cmd")
                .append("=")
                .append("get_menu")
                .append("&")
                .append("pkg_name")
                .append("=")
                .append(UrlUtil.encode(YsdkCore.getInstance().getContext().getPackageName()))
                .append("&")
                .append("access_token")
                .append("=")
                .append(UrlUtil.encode(accessToken))
                .append("&")
                .append("icon_version")
                .append("=")
                .append(IconVersionManager.getInstance().getVersion())
                .append("&")
                .append("menu_tag")
                .append("=")
                .append(UrlUtil.encode(menuTag))
                .append(
                        "&")
                .append("openappid")
                .append("=")
                .append(YsdkCore.getInstance().getAppId())
                .append("&").append("pf")
                .append("=").append(platform.val());
        Logger2.info(param.toString().replace("access_token=" + UrlUtil.encode(accessToken), "access_token=***"));

        try {
            param.append(getCommonParams(platform, openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.reportError(
                    "YSDK_DOCTOR",
                    "获取URL通用参数异常");
            // Returns an empty string, not a partial URL, when the common parameters cannot be
            // added.
            return "";
        }

        return getBaseUrl() + "?" + param.toString();
    }

    @Override
    public void onSuccess(int flag, JsonResponse data) {
        // Each call builds a new response, so results from separate requests never share state;
        // with a null callback the result is dropped.
        IconMenuResponse response = new IconMenuResponse();
        response.handleSuccess(flag, data);
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    @Override
    public void onFailure(int flag, String msg) {
        // Failures also go through onResponse; the callback has no separate error method.
        IconMenuResponse response = new IconMenuResponse();
        response.handleFailure(flag, msg);
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
