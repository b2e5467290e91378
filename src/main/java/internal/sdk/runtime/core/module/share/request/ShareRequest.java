/*
 * Uploads a local image file as the request body and gets the stored image's URL back in a
 * ShareResponse. The query carries the share type, whether the image came from a screen capture,
 * the file name and the logged-in user's common parameters.
 */
package internal.sdk.runtime.core.module.share.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.ResponseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import java.io.File;
import java.nio.file.Files;

import app.user.LoginManager;
import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Uploads a shared image; the backend answers with the URL it stored the image under.
 */
public class ShareRequest extends ResponseRequest<ShareResponse> {
	public final File image;
	public final ShareType shareType;
	public final boolean fromCapture;

	public ShareRequest(File image, ShareType shareType, boolean fromCapture, ResponseCallback callback) {
		super("/share/upload_image", callback);
		this.image = image;
		this.shareType = shareType;
		this.fromCapture = fromCapture;
	}

	@Override
	public byte[] getBody() {
		try {
			// The whole file is read into memory; if reading fails, the error is logged and an
			// empty body is sent instead.
			return Files.readAllBytes(image.toPath());
		} catch (Exception e) {
			Logger2.error("YSDK_SHARE", "read " + image + " failed: " + e);
			return new byte[0];
		}
	}

	@Override
	public String getUrl() {
		UserLoginRet login = LoginManager.getInstance().getLoginRet();
		StringBuilder sb = new StringBuilder(getBaseUrl());
		// A null share type leaves share_type empty, and from_capture is 1 or 0.
		sb.append("?share_type=").append(shareType == null ? "" : shareType.name());
		sb.append("&from_capture=").append(fromCapture ? 1 : 0);
		sb.append("&file_name=").append(UrlUtil.encode(image.getName()));
		try {
			// A null login result throws here, inside the try, so it is logged like a failure of
			// the common parameters and the URL goes out without them.
			sb.append(getCommonParams(ePlatform.getEnum(login.platform), login.open_id));
		} catch (Exception e) {
			Logger2.error("YSDK_SHARE", "common params: " + e);
		}
		return sb.toString();
	}

	@Override
	protected ShareResponse newResponse() {
		return new ShareResponse();
	}
}
