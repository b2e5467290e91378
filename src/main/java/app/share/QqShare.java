/*
 * Packs the image, link, title and summary into a Bundle and hands it to the Tencent client's QQ
 * or Qzone share along with the stored listener. Image shares go through the same path as link
 * shares but with an empty targetUrl; the boolean on share picks Qzone over a QQ chat.
 */
package app.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Hands image and link shares to QQ; QQ answers through the host activity's onActivityResult,
 * which ShareManager passes back to the listener.
 */
public class QqShare {
	public final Tencent tencent;
	public final IUiListener listener;

	public QqShare(Tencent tencent, IUiListener listener) {
		this.tencent = tencent;
		this.listener = listener;
	}

	public void shareImageToFriend(String imageUrl, String title, String summary) {
		share(params(imageUrl, "", title, summary), false);
	}

	public void shareImageToQZone(String imageUrl, String title, String summary) {
		share(params(imageUrl, "", title, summary), true);
	}

	public void shareUrlToFriend(String imgUrl, String linkUrl, String title, String desc) {
		share(params(imgUrl, linkUrl, title, desc), false);
	}

	public void shareUrlToQZone(String imgUrl, String linkUrl, String title, String desc) {
		share(params(imgUrl, linkUrl, title, desc), true);
	}

	/**
	 * The same four keys serve both shareToQQ and shareToQzone; a null argument is stored as null.
	 */
	public Bundle params(String imageUrl, String targetUrl, String title, String summary) {
		Bundle params = new Bundle();
		params.putString("imageUrl", imageUrl);
		params.putString("targetUrl", targetUrl);
		params.putString("title", title);
		params.putString("summary", summary);
		return params;
	}

	public void share(Bundle params, boolean toQZone) {
		Activity activity = YsdkCore.getInstance().getActivity();
		// With no Tencent client or no current activity nothing reaches QQ; the listener gets
		// error -1 at once instead.
		if (tencent == null || activity == null) {
			listener.onError(new UiError(-1, "QQ share unavailable", ""));
			return;
		}
		if (toQZone) {
			tencent.shareToQzone(activity, params, listener);
		} else {
			tencent.shareToQQ(activity, params, listener);
		}
	}
}
