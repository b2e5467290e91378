/*
 * Builds a WeChat media message, either a web page object with thumbnail bytes for links or an
 * image object pointing at a file for pictures, and sends it through IWXAPI to a chat
 * (WXSceneSession) or the timeline (WXSceneTimeline). A send that cannot start is reported
 * straight to ShareManager.handleWxResult, so the game gets an answer even when WeChat never calls
 * back.
 */
package app.share;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

import sdk.base.lib.core.common.log.Logger2;

/**
 * Sends image and link shares to WeChat. Each request's transaction starts with "WXShare", which
 * is how ShareManager.checkWXCallBack knows the answer for its own.
 */
public class WxShare {
	public final IWXAPI wxApi;
	public final ShareManager shareManager;

	public WxShare(IWXAPI wxApi, ShareManager shareManager) {
		this.wxApi = wxApi;
		this.shareManager = shareManager;
	}

	public void shareUrlToFriend(byte[] thumb, String linkUrl, String title, String desc) {
		send(urlMessage(thumb, linkUrl, title, desc), SendMessageToWX.Req.WXSceneSession);
	}

	public void shareUrlToTimeline(byte[] thumb, String linkUrl, String title, String desc) {
		send(urlMessage(thumb, linkUrl, title, desc), SendMessageToWX.Req.WXSceneTimeline);
	}

	public void shareImageToFriend(File image, String title, String content) {
		send(imageMessage(image, title, content), SendMessageToWX.Req.WXSceneSession);
	}

	public void shareImageToTimeline(File image, String title, String content) {
		send(imageMessage(image, title, content), SendMessageToWX.Req.WXSceneTimeline);
	}

	public WXMediaMessage urlMessage(byte[] thumb, String linkUrl, String title, String desc) {
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(linkUrl));
		message.title = title;
		message.description = desc;
		message.thumbData = thumb;
		return message;
	}

	public WXMediaMessage imageMessage(File image, String title, String content) {
		WXImageObject imageObject = new WXImageObject();
		// The image must be non-null here; only its path goes into the message, not its bytes.
		imageObject.imagePath = image.getAbsolutePath();
		WXMediaMessage message = new WXMediaMessage(imageObject);
		message.title = title;
		message.description = content;
		return message;
	}

	public void send(WXMediaMessage message, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds keeps each transaction distinct: a send at millisecond
		// 1234 is tagged WXShare1234.
		req.transaction = "WXShare" + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		// A null api and a false return from sendReq are handled alike.
		if (wxApi == null || !wxApi.sendReq(req)) {
			Logger2.warn("YSDK_SHARE", "WX share not sent: " + req.transaction);
			// WeChat took nothing (not installed): the game hears a failed send, WeChat's -3.
			shareManager.handleWxResult(-3);
		}
	}
}
