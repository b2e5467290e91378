/*
 * Reads the upload answer's base fields, then its url.
 */
package internal.sdk.runtime.core.module.share.request;

import com.tencent.ysdk.shell.framework.request.BaseResponse;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The upload answer: the URL of the stored image.
 */
public class ShareResponse extends BaseResponse {
	public String url = "";

	@Override
	public void parseBody(JsonResponse body) {
		parseBase(body);
		// url stays empty when the body has no url key.
		url = body.optString("url", "");
	}

	@Override
	public String toString() {
		return super.toString() + "url=" + url;
	}
}
