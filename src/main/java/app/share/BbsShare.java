package app.share;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.utils.browser.ExternalBrowser;

import java.io.File;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Shares a picture to the community board: its edit page (editPageUrl) is opened for the player to
 * post the screenshot.
 */
public class BbsShare {
	public final ShareManager.BbsShareListener listener;

	public BbsShare(ShareManager.BbsShareListener listener) {
		this.listener = listener;
	}

	public void shareImageToBbs(File image, String title, String content, String editPageUrl) {
		Activity activity = YsdkCore.getInstance().getActivity();
		// A missing activity or image file reports error "-1" and opens nothing.
		if (activity == null || image == null || !image.exists()) {
			listener.onBbsError("-1", "no activity or image");
			return;
		}
		Logger2.info("YSDK_SHARE", "BBS share " + image.getName() + " " + title);
		// Only the edit page is opened; the image file is used for its name in the log.
		ExternalBrowser.open(activity, editPageUrl, 0);
		// Success means the page was opened, not that anything was posted.
		listener.onBbsSuccess();
	}
}
