/*
 * Sends the app key, scope, nonce and time to the backend's WeChat QR parameter path and makes a
 * QrParamResponse for the signed reply. The values are read when getUrl runs, each passed through
 * UrlUtil.encode, with the common parameters appended last.
 */
package b.a.a.a.c.v.e.l.wxrequest;

import sdk.plugin.impl.core.base.http.UrlUtil;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.ResponseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

/**
 * Asks the backend to sign the parameters of a WeChat QR-code auth (scope, nonce, time).
 */
public class QrParamRequest extends ResponseRequest<QrParamResponse> {
	public String appKey;
	public String scope;
	public String nonce;
	public String time;

	public QrParamRequest(String appId, String appKey, String scope, String nonce, String time, ResponseCallback cb) {
		super("/auth/wx_qr_params", cb);
		this.appKey = appKey;
		this.scope = scope;
		this.nonce = nonce;
		this.time = time;
	}

	@Override
	public String getUrl() {
		String param = "";
		try {
			// The common parameters are built with an empty open id; if they throw, param stays
			// empty and the url ends at timestamp.
			param = getCommonParams(ePlatform.WX, "");
		} catch (Exception e) {
			Logger2.error("YSDK_DOCTOR", "common params: " + e);
		}
		return getBaseUrl() + "?appkey=" + UrlUtil.encode(appKey) + "&scope=" + UrlUtil.encode(scope)
				+ "&noncestr=" + UrlUtil.encode(nonce) + "&timestamp=" + UrlUtil.encode(time) + param;
	}

	@Override
	protected QrParamResponse newResponse() {
		return new QrParamResponse();
	}
}
