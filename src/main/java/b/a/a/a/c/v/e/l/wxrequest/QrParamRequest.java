package b.a.a.a.c.v.e.l.wxrequest;

import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

/**
 * Asks the backend to sign the parameters of a WeChat QR-code auth (scope, nonce, time).
 */
public class QrParamRequest extends BaseRequest {
	public ResponseCallback callback;
	public String appKey;
	public String scope;
	public String nonce;
	public String time;

	public QrParamRequest(String appId, String appKey, String scope, String nonce, String time, ResponseCallback cb) {
		super("/auth/wx_qr_params");
		this.appKey = appKey;
		this.scope = scope;
		this.nonce = nonce;
		this.time = time;
		callback = cb;
	}

	@Override
	public String getUrl() {
		String param = "";
		try {
			param = getCommonParams(ePlatform.WX, "");
		} catch (Exception e) {
			Logger2.error("YSDK_DOCTOR", "common params: " + e);
		}
		return getBaseUrl() + "?appkey=" + UrlUtil.encode(appKey) + "&scope=" + UrlUtil.encode(scope)
				+ "&noncestr=" + UrlUtil.encode(nonce) + "&timestamp=" + UrlUtil.encode(time) + param;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(int code, JsonResponse body) {
		QrParamResponse rsp = new QrParamResponse();
		rsp.handleSuccess(code, body);
		callback.onResponse(rsp);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onFailure(int code, String msg) {
		QrParamResponse rsp = new QrParamResponse();
		rsp.handleFailure(code, msg);
		callback.onResponse(rsp);
	}
}
