/*
 * Copies the five signed fields out of the reply after parseBase has read the common part.
 */
package b.a.a.a.c.v.e.l.wxrequest;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The signed parameters the WeChat QR-code auth needs, from the backend.
 */
public class QrParamResponse extends BaseResponse {
	public String appId = "";
	public String scope = "";
	public String nonce = "";
	public String timestamp = "";
	public String signature = "";

	@Override
	public void parseBody(JsonResponse body) {
		parseBase(body);
		appId = body.optString("appid");
		scope = body.optString("scope");
		nonce = body.optString("noncestr");
		timestamp = body.optString("timestamp");
		signature = body.optString("signature");
	}

	@Override
	public String toString() {
		// The signature is left out of this text; the other four fields follow the base class
		// text.
		return super.toString() + "appId=" + appId + "&scope=" + scope + "&nonce=" + nonce + "&timestamp=" + timestamp;
	}
}
