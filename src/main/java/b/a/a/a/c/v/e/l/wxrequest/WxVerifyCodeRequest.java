/*
 * Exchanges a login auth code at "/auth/wx_verify_code" for a reply parsed as
 * WxFirstLoginResponse, which goes to the callback on success and on failure alike. The query
 * carries channel, code, offer id, login type, platform key and the anti-addiction switch,
 * followed by the common parameters.
 */
package b.a.a.a.c.v.e.l.wxrequest;

import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;
import sdk.base.lib.core.common.log.Logger2;
import app.login.user.CloudPlatforms;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.BaseResponse;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

public class WxVerifyCodeRequest extends BaseRequest {
	public String code = "";
	public ResponseCallback callback;

	/**
	 * -1 until the constructor sets it.
	 */
	public int loginType = -1;

	/**
	 * 1 when YSDK_ANTIADDICTION_SWITCH is true, else 0, read once when the request is built.
	 */
	public int antiAddictionSwitch;

	public WxVerifyCodeRequest(String openid, String code, int loginType, ResponseCallback cb) {
		super("/auth/wx_verify_code");
		this.code = code;
		callback = cb;
		isAuthRequest = true;
		this.loginType = loginType;
		antiAddictionSwitch = ConfigReader.getBoolean("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
	}

	@Override
	public void onSuccess(int code, JsonResponse body) {
		BaseResponse rsp = new WxFirstLoginResponse();
		rsp.handleSuccess(code, body);
		if (callback != null) {
			callback.onResponse(rsp);
		}
	}

	@Override
	public void onFailure(int code, String msg) {
		BaseResponse rsp = new WxFirstLoginResponse();
		rsp.handleFailure(code, msg);
		if (callback != null) {
			callback.onResponse(rsp);
		}
	}

	@Override
	public String getUrl() {
		YsdkCore ysdk = YsdkCore.getInstance();
		StringBuilder sb = new StringBuilder();
		// Example with loginType 5 and the switch off:
		// ?channel=…&code=…&offerid=…&loginType=5&platform=…&client_hope_switch=0, then the common
		// parameters.
		sb.append("?");
		sb.append("channel" + "=" + ysdk.getChannel());
		sb.append("&");
		sb.append("code" + "=" + code);
		sb.append("&");
		sb.append("offerid" + "=" + YsdkCore.getInstance().getOfferId());
		sb.append("&");
		sb.append("loginType" + "=" + loginType);

		ePlatform platform = ePlatform.WX;
		// The platform value sent comes from CloudPlatforms for WX and is URL-encoded.
		String finalPlatform = CloudPlatforms.getPlatformKey(platform);
		Logger2.debug("final platform:" + finalPlatform);
		sb.append("&");
		sb.append("platform" + "=" + UrlUtil.encode(finalPlatform));


		sb.append("&");
		sb.append("client_hope_switch" + "=" + UrlUtil.encode(String.valueOf(antiAddictionSwitch)));

		// the auth code is masked in the log
		Logger2.debug(sb.toString().replaceAll("code=[^&]*", "code=***"));
		String param = "";
		try {
			// Called with an empty signing key, unlike the verify-login request, which passes its
			// signKey.
			param = getCommonParams(platform, "");
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
			// On failure the built query is dropped and an empty URL returned.
			return "";
		}
		return (getBaseUrl() + sb.append(param).toString());
	}

}
