/*
 * Verifies stored tokens at "/auth/wx_verify_login". The constructor records the tokens, channel,
 * check flag and login type. getUrl turns them into a URL-encoded query plus common parameters
 * built with signKey. The reply is parsed as WxFirstLoginResponse and passed to the callback
 * whether the request succeeded or failed.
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

public class WxVerifyLoginRequest extends BaseRequest {
	public ResponseCallback callback;

	public String accessToken = "";
	public String refreshToken = "";
	public String signKey = "";
	public String regChannel = "";

	/**
	 * Sent as isCheckATK; the -1 default is always overwritten by the constructor.
	 */
	public int checkAtk = -1;
	public int loginType = -1;

	public int antiAddictionSwitch;

	/**
	 * Stays -1 unless setVisitorSwitch is called before getUrl, which reads it each time it builds
	 * the query.
	 */
	public int visitorSwitch = -1;

	public void setVisitorSwitch(int visitorSwitch) {
		this.visitorSwitch = visitorSwitch;
	}

	public WxVerifyLoginRequest(int loginType, String signKey, String accessToken, String refreshToken, String regChannel, int checkAtk, ResponseCallback cb) {
		super("/auth/wx_verify_login");
		this.signKey = signKey;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		callback = cb;
		this.checkAtk = checkAtk;
		this.regChannel = regChannel;
		isAuthRequest = true;
		this.loginType = loginType;
		// Read from config at construction: true gives 1, false or absent gives 0.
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
		// The failure path still builds a WxFirstLoginResponse, so the callback always receives
		// the same response type.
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
		// Parameters run channel, atk, offerid, rtk, regChannel, isCheckATK, loginType, platform,
		// client_hope_switch, visitor_switch. With no setVisitorSwitch call, the query ends in
		// visitor_switch=-1.
		sb.append("?");
		sb.append("channel" + "=" + UrlUtil.encode(ysdk.getChannel()));
		sb.append("&");
		sb.append("atk" + "=" + UrlUtil.encode(accessToken));
		sb.append("&");
		sb.append("offerid" + "=" + UrlUtil.encode(YsdkCore.getInstance().getOfferId()));
		sb.append("&");
		sb.append("rtk" + "=" + UrlUtil.encode(refreshToken));
		sb.append("&");
		sb.append("regChannel" + "=" + UrlUtil.encode(regChannel));
		sb.append("&");
		sb.append("isCheckATK" + "=" + checkAtk);
		sb.append("&");
		sb.append("loginType" + "=" + loginType);

		ePlatform platform = ePlatform.WX;
		String finalPlatform = CloudPlatforms.getPlatformKey(platform);
		Logger2.debug("final platform:" + finalPlatform);
		sb.append("&");
		sb.append("platform" + "=" + UrlUtil.encode(finalPlatform));




		sb.append("&");
		sb.append("client_hope_switch" + "=" + UrlUtil.encode(String.valueOf(antiAddictionSwitch)));

		sb.append("&");
		sb.append("visitor_switch" + "=" + UrlUtil.encode(String.valueOf(visitorSwitch)));

		// tokens are masked in the log
		Logger2.debug(sb.toString().replaceAll("(atk|rtk)=[^&]*", "$1=***"));

		String param = "";
		try {
			// signKey is passed here rather than put in the query, so only the common parameters
			// depend on it.
			param = getCommonParams(platform, signKey);
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
			// An exception here drops the built query and returns an empty URL.
			return "";
		}
		return (getBaseUrl() + sb.append(param).toString());
	}

}
