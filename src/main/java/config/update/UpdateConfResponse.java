package config.update;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The switch answer: status 0 with sdkConf, a JSON object of config KEY: value, or another
 * status when the server has nothing for this app.
 */
public class UpdateConfResponse extends BaseResponse {
    public int status = -1;
    public String sdkConf = "";

    @Override
    public void parseBody(JsonResponse body) {
        parseBase(body);
        status = body.optInt("status", -1);
        sdkConf = body.optString("sdkConf", "");
    }

    @Override
    public String toString() {
        return super.toString() + "status=" + status + "&sdkConf=" + sdkConf;
    }
}
