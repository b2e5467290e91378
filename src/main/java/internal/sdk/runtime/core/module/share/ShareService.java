/*
 * Declares the share module's operations: registering the result callback and the screen capturer,
 * capturing the screen, and sharing a bitmap either through share or straight to a QQ or WeChat
 * target. It also covers sharing a link with an image URL, and handing on activity results and
 * WeChat callback intents.
 */
package internal.sdk.runtime.core.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * What the "share" module offers: the panel, image shares, link shares and the result hand-over.
 */
public interface ShareService {
	void regShareCallBack(ShareCallBack callBack);

	void setScreenCapturer(IScreenImageCapturer capture);

	void captureScreen();

	/**
	 * The bitmap shares take the image with a title, summary and extInfo; share is the only one
	 * without a fixed target in its name.
	 */
	void share(Bitmap bitmap, String title, String summary, String extInfo);

	void shareToQQFriend(Bitmap bitmap, String title, String summary, String extInfo);

	void shareToQZone(Bitmap bitmap, String title, String summary, String extInfo);

	void shareToWXFriend(Bitmap bitmap, String title, String summary, String extInfo);

	void shareToWXTimeline(Bitmap bitmap, String title, String summary, String extInfo);

	/**
	 * The URL shares take the image as a URL and the link to share, with a title, description and
	 * extInfo.
	 */
	void shareURLToWXFriend(String urlImg, String urlLink, String title, String desc, String extInfo);

	void shareURLToWXTimeline(String urlImg, String urlLink, String title, String desc, String extInfo);

	void shareURLToQZone(String urlImg, String urlLink, String title, String desc, String extInfo);

	void shareURLToQQFriend(String urlImg, String urlLink, String title, String desc, String extInfo);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	boolean checkWXCallBack(Intent data);
}
