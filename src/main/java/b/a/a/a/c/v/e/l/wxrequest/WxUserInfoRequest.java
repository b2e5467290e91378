/*
 * Requests the user profile from "/relation/wx_userinfo" with the access token and open id. A
 * WxUserInfoResponse goes to the callback on both success and failure, so the caller checks its
 * ret rather than a separate error path.
 */
package b.a.a.a.c.v.e.l.wxrequest;

import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.BaseResponse;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

public class WxUserInfoRequest extends BaseRequest {
	public ResponseCallback callback;
	public String accessToken = "";
	public String openId = "";

	public WxUserInfoRequest(String openId, String accessToken, ResponseCallback cb) {
		super("/relation/wx_userinfo");

		this.openId = openId;
		this.accessToken = accessToken;
		callback = cb;
	}

	@Override
	public void onSuccess(int code, JsonResponse body) {
		BaseResponse rsp = new WxUserInfoResponse();
		rsp.handleSuccess(code, body);
		// With a null callback the response is built but not delivered.
		if (callback != null) {
			callback.onResponse(rsp);
		}
	}

	@Override
	public void onFailure(int code, String msg) {
		BaseResponse rsp = new WxUserInfoResponse();
		rsp.handleFailure(code, msg);
		if (callback != null) {
			callback.onResponse(rsp);
		}
	}

	@Override
	public String getUrl() {
		String param = "";
		try {
			// The open id only feeds the common parameters; it is not added to the query itself.
			param = getCommonParams(ePlatform.WX, openId);
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
			// An empty URL is returned when the common parameters cannot be built.
			return "";
		}
		// The token is URL-encoded; the common parameters are appended as returned.
		return (getBaseUrl() + "?" + "atk" + "=" + UrlUtil.encode(accessToken) + param);
	}

}
