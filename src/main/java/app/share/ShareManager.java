/*
 * Drives image and link sharing to QQ friends, QZone, WX friends, WX timeline and the community
 * board, and sends every outcome back to the game's registered ShareCallBack. Each share entry
 * point first replaces the shared shareRet with the channel, extInfo and capture flag. Image
 * shares then save the bitmap to the cache directory and send it to the share server through
 * RequestManager, and the response handler passes the returned url (QQ) or the downloaded image
 * file (WX, BBS) to the channel helper. Channel results arrive through QqShareListener,
 * BbsShareListener, onActivityResult or checkWXCallBack, which fill retCode and retMsg on shareRet
 * and call internalCallBack. Because shareRet is a single field, a share started before the
 * previous result arrives overwrites the record that result will update.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.request.RequestManager;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.sdk.core.internal.common.appinfo.AppInfoUtils;
import sdk.base.lib.core.common.log.Logger2;
import app.base.codec.TextKeyUtil;
import app.modules.ModuleBase;
import sdk.internal.shell.impl.feature.icon.window.IconReporter;
import internal.sdk.runtime.core.module.share.ShareService;
import internal.sdk.runtime.core.module.share.request.ShareRequest;
import internal.sdk.runtime.core.module.share.request.ShareResponse;
import sdk.runtime.core.base.module.user.impl.qq.QqLoginManager;
import sdk.runtime.core.base.module.user.impl.wx.WxLoginManager;

/**
 *
 * 分享服务入口
 */
public class ShareManager extends ModuleBase implements ShareService {
	/**
	 * Taken from QqLoginManager in initShare, so QQ sharing reuses the login module's instance; it
	 * stays null until initShare runs.
	 */
	public Tencent qqTencent;
	/**
	 * Created in initShare; captureScreen and setScreenCapturer check it for null to tell whether
	 * the module was switched on.
	 */
	public ScreenCapturer screenCapturer;
	/**
	 * Built on the first showSharePanel call and reused afterwards; each show replaces its bitmap,
	 * capture flag and listener.
	 */
	public SharePanel sharePanel;
	/**
	 * Record of the share in progress. Each share entry point replaces it, and the listeners and
	 * handleWxResult write the result into it before handing it to internalCallBack.
	 * reportShareClick and reportShareApi also read it, so it must be set before they run.
	 */
	public ShareRet shareRet;
	/**
	 * Passed both to QqShare and to Tencent.onActivityResultData, so QQ results from either path
	 * land in the same listener.
	 */
	public QqShareListener qqListener;

	public BbsShare bbsShare;
	public QqShare qqShare;
	public WxShare wxShare;

	/**
	 * Set by captureScreen when a screenshot opens the panel, cleared by share and again after
	 * each server response. It is copied into shareRet.isFromCap and into the ShareRequest.
	 */
	public boolean fromCapture = false;

	/**
	 * The game's callback, set by regShareCallBack. It may be null, in which case results are only
	 * logged and reported.
	 */
	public ShareCallBack shareCallBack;
	/**
	 * Null whenever initShare has not run. buildImageSafely, shareUrlInternal and handleWxResult
	 * return early on null, and this is how the share switch takes effect.
	 */
	public ShareCallBack internalCallBack;

	public IWXAPI wxApi;

	/**
	 * 构造方法
	 */
	public ShareManager() {
		this.moduleName = "share";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// When the switch is off initShare never runs, so qqShare, wxShare, screenCapturer and
		// internalCallBack stay null and later share calls and setScreenCapturer do nothing.
		boolean isShareOn = ConfigReader.getBoolean("YSDK_SHARE_SWITCH", true);

		if (isShareOn) {
			initShare();
		} else {
			Logger2.notice("YSDK_SHARE", "Share Module is closed");
		}
	}

	/**
	 * Wires the QQ and WX SDK handles from the login managers into the channel helpers. It also
	 * creates internalCallBack, the single point every result passes through, so it must run
	 * before any share.
	 */
	public final void initShare() {
		QqLoginManager qqUserManager = QqLoginManager.getInstance();

		qqTencent = qqUserManager.getTencent();
		wxApi = WxLoginManager.getInstance().getWxApi();

		qqListener = new QqShareListener();
		qqShare = new QqShare(qqTencent, qqListener);
		wxShare = new WxShare(wxApi, this);
		bbsShare = new BbsShare(new BbsShareListener());

		screenCapturer = new ScreenCapturer();

		// Forwards each result to the game's callback and then reports it. Shares that
		// ShareReporter.isApiShare accepts go to reportApiResult with 0 for success and -1
		// otherwise. Panel shares become an icon event built from the shareRet field.
		internalCallBack = new ShareCallBack() {
			@Override
			public void onSuccess(ShareRet ret) {
				Logger2.info("YSDK_SHARE", ret.toString());
				if (shareCallBack != null) {
					shareCallBack.onSuccess(ret);
				} else {
					Logger2.warn("YSDK_SHARE", "Share Call Back not reg!");
				}
				if (ShareReporter.isApiShare(ret)) {
					ShareReporter.reportApiResult(0, ret.url, ret.shareType,
							String.valueOf(ret.retCode), ret.retMsg);
				} else {
					//report Icon
					try {
						// Reads the shareRet field rather than ret; the listeners pass that same
						// object. The try block keeps a reporting failure, such as a null
						// shareRet, from escaping the callback.
						Map<String, String> step = new HashMap<String, String>();
						step.put("shareChannel", shareRet.shareType.name());
						step.put("shareResult", "SUCCESS");
						step.put("isScreenCap", String.valueOf(shareRet.isFromCap));
						step.put("extInfo", shareRet.extInfo);
						IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", step);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(ShareRet ret) {
				if (shareCallBack != null) {
					shareCallBack.onError(ret);
				} else {
					Logger2.warn("YSDK_SHARE", "Share Call Back not reg!");
				}
				if (ShareReporter.isApiShare(ret)) {
					ShareReporter.reportApiResult(-1, ret.url, ret.shareType,
							String.valueOf(ret.retCode), ret.retMsg);
				} else {
					//report Icon
					try {
						Map<String, String> step = new HashMap<String, String>();
						step.put("shareChannel", shareRet.shareType.name());
						step.put("isScreenCap", String.valueOf(shareRet.isFromCap));
						step.put("extInfo", shareRet.extInfo);
						// Combines code and message, e.g. retCode 5 and retMsg "x" give "Error
						// code:5 Error msg:x".
						step.put("shareResult", "Error code:" + shareRet.retCode + " Error msg:" + shareRet.retMsg);
						IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", step);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCancel(ShareRet ret) {
				if (shareCallBack != null) {
					shareCallBack.onCancel(ret);
				} else {
					Logger2.warn("YSDK_SHARE", "Share Call Back not reg!");
				}
				if (ShareReporter.isApiShare(ret)) {
					// Cancels are reported to the API with -1, the same as errors.
					ShareReporter.reportApiResult(-1, ret.url, ret.shareType,
							String.valueOf(ret.retCode), ret.retMsg);
				} else {
					//report Icon
					try {
						Map<String, String> step = new HashMap<String, String>();
						step.put("shareChannel", shareRet.shareType.name());
						step.put("isScreenCap", String.valueOf(shareRet.isFromCap));
						step.put("extInfo", shareRet.extInfo);
						step.put("shareResult", "CANCEL");
						IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", step);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void regShareCallBack(ShareCallBack callBack) {
		// Replaces any earlier callback; passing null makes results be logged as unregistered.
		this.shareCallBack = callBack;
	}

	@Override
	public void setScreenCapturer(IScreenImageCapturer capture) {
		// Ignored when the module is switched off, since screenCapturer is then null.
		if (screenCapturer != null)
			screenCapturer.setCapturer(capture);
	}

	@Override
	public void captureScreen() {
		if (screenCapturer == null) {
			Logger2.warn("YSDK_SHARE", "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
			return;
		}
		// The capture runs on a background thread, and the panel is shown in onPostExecute, which
		// AsyncTask runs on the main thread. A capture exception yields a null bitmap and only a
		// warning.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
			@Override
			public Bitmap doInBackground(Object... params) {
				Bitmap bitmap = null;
				try {
					bitmap = screenCapturer.capture();
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.warn("YSDK_SHARE", "获取屏幕Bitmap异常");
				}
				return bitmap;
			}

			@Override
			public void onPostExecute(Object bitmap) {
				super.onPostExecute(bitmap);
				// A captured Bitmap opens the panel with the app name as title and marks the share
				// as a screenshot, so later reports and the upload carry isScreenCap true.
				if (bitmap != null && bitmap instanceof Bitmap) {
					//report Icon
					IconReporter.reportEventWithLogin("YSDK_Icon_CAPTURE_CLICK", 0, "click", null);
					fromCapture = true;
					showSharePanel((Bitmap) bitmap, AppInfoUtils.getAppName(YsdkCore.getInstance().getContext()),
							"游戏截图", fromCapture, "SDKcaptureImg");
				} else {
					Logger2.warn("YSDK_SHARE", "截屏功能异常，未能截取屏幕图像，请参考Wiki以及YSDK Demo处理截屏&分享模块");
				}
			}
		};

		task.execute();
	}

	@Override
	public void share(Bitmap bitmap, String title, String summary, String extInfo) {
		// Clears the capture flag so that a panel the game opens is not counted as a screenshot
		// after an earlier capture.
		fromCapture = false;
		showSharePanel(bitmap, title, summary, false,
				sanitizeExtInfo(extInfo));
	}

	/**
	 * Reports the panel opening, then reuses or creates the panel and binds a listener whose five
	 * buttons call the matching shareTo method with the same bitmap, texts and extInfo.
	 * isScreenCap only feeds the report and the panel; the share methods read the fromCapture
	 * field instead.
	 */
	public void showSharePanel(final Bitmap bitmap,
								final String title,
								final String summary,
								final boolean isScreenCap,
								final String extInfo
	) {
		Logger2.info("YSDK_SHARE", "show share panel");
		//report Icon
		Map<String, String> step = new HashMap<String, String>();
		step.put("isScreenCap", String.valueOf(isScreenCap));
		step.put("extInfo", extInfo);
		IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_PANEL_OPEN", 0, "open", step);
		if (sharePanel == null) {
			sharePanel = new SharePanel(YsdkCore.getInstance().getResourceContext());
		}
		sharePanel.setCapture(isScreenCap);
		sharePanel.setBitmap(bitmap);

		// A new listener is bound on each call, so the buttons share the bitmap and texts of the
		// latest call.
		sharePanel.setListener(new SharePanel.Listener() {
			@Override
			public void onQqFriend() {
				shareToQQFriend(bitmap, title, summary, extInfo);
			}

			@Override
			public void onQzone() {
				shareToQZone(bitmap, title, summary, extInfo);
			}

			@Override
			public void onWxFriend() {
				shareToWXFriend(bitmap, title, summary, extInfo);
			}

			@Override
			public void onWxTimeline() {
				shareToWXTimeline(bitmap, title, summary, extInfo);
			}

			@Override
			public void onBbs() {
				shareToBbs(bitmap, title, summary, extInfo);
			}
		});
		sharePanel.show();
	}

	@Override
	public void shareToQQFriend(Bitmap bitmap, String title,
								String summary, String extInfo) {
		// shareRet must be replaced before buildImageSafely, since buildAndShare picks the upload
		// path from shareRet.shareType and reportShareClick reads it too.
		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareType.QQFriend;
		shareRet.isFromCap = fromCapture;

		buildImageSafely(bitmap, title, summary, extInfo);
		reportShareClick();
	}

	@Override
	public void shareToQZone(Bitmap bitmap, String title,
							 String summary, String extInfo) {
		extInfo = sanitizeExtInfo(extInfo);

		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareType.QZone;
		shareRet.isFromCap = fromCapture;

		// Here the click is reported before the upload starts; the other image channels report it
		// afterwards.
		reportShareClick();
		buildImageSafely(bitmap, title, summary, extInfo);
	}

	@Override
	public void shareToWXFriend(Bitmap bitmap, String title,
								String summary, String extInfo) {
		extInfo = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareType.WXFriend;
		shareRet.isFromCap = fromCapture;
		buildImageSafely(bitmap, title, summary, extInfo);
		reportShareClick();
	}

	@Override
	public void shareToWXTimeline(Bitmap bitmap, String title, String summary,
								  String extInfo) {
		extInfo =sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareRet.ShareType.WXTimeLine;
		shareRet.isFromCap = fromCapture;
		buildImageSafely(bitmap,title,summary,extInfo);
		reportShareClick();
	}

	/**
	 * BBS uses the same upload path as WX, and WxImageDownloadTask hands the downloaded image to
	 * bbsShare.
	 */
	public void shareToBbs(Bitmap bitmap, String title,
						   String summary, String extInfo) {
		extInfo = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareType.BBS;
		shareRet.isFromCap = fromCapture;
		buildImageSafely(bitmap, title, summary, extInfo);
		reportShareClick();
	}

	/**
	 * Empty or null gives ""; otherwise trimmed, and anything over 20 characters is cut to its
	 * first 20, e.g. a 25-character value keeps 20. A value containing anything outside
	 * [A-Za-z0-9_] becomes "".
	 */
	public final String sanitizeExtInfo(String extInfo) {

		if (TextUtils.isEmpty(extInfo)) {
			extInfo = "";
		} else {
			extInfo = extInfo.trim();
			if (extInfo.length() > 20) {
				// 不超过20个字符
				extInfo = extInfo.substring(0, 20);
			}

			// Checked after the cut, so a 24-character value whose first 20 characters are all
			// word characters but whose tail contains a space still passes.
			if (!extInfo.matches("\\w+")) {
				// 只能是字符+数字
				extInfo = "";
			}
		}
		return extInfo;
	}

	/**
	 * Reads the current shareRet, so callers run it only after replacing that record.
	 */
	public final void reportShareClick() {
		//report Icon
		Map<String, String> step = new HashMap<String, String>();
		step.put("shareChannel", shareRet.shareType.name());
		step.put("isScreenCap", String.valueOf(shareRet.isFromCap));
		step.put("extInfo", shareRet.extInfo);
		IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_CLICK", 0, "click", step);
	}

	/**
	 * Returns null, doing nothing, when the module is switched off. Any exception from saving or
	 * sending is caught and reported as a -1 API event at step "build Image", so the caller gets
	 * null instead of an exception.
	 */
	public File buildImageSafely(Bitmap bitmap, String title, String summary,
								 String extInfo) {
		File file = null;
		if (internalCallBack == null)
			return file;
		try {
			file = buildAndShare(bitmap, title, summary);
		} catch (Exception e) {
			e.printStackTrace();
			reportShareApi(-1, "-1", "Native Error", "build Image");
		}
		return file;
	}

	public final File buildAndShare(Bitmap bitmap, String title, String summary) {
		File file;
		// QQ channels share the uploaded image's url through the QQ SDK. Every other channel (WX
		// friend, WX timeline, BBS) goes through shareImageWithCallback, which downloads the image
		// back before sharing. The 0 report that follows only means the request was sent; the
		// server outcome is reported later by the response callbacks.
		if(ShareType.QQFriend == shareRet.shareType ||
		    ShareType.QZone == shareRet.shareType ){
			file = shareImageToQQ(bitmap, title, summary, shareRet.shareType);
		}else{
			file = shareImageWithCallback(bitmap, title, summary, shareRet.shareType);
		}
		// The file returned is the one uploaded.
		reportShareApi(0, "0", "", "build Image");
		return file;
	}

	/**
	 * Names the file "game" plus the 14 digits of yyyyMMddHHmmss plus ".png", so two saves in the
	 * same second write the same file. Errors are only printed, and the File is returned whether
	 * or not the write succeeded.
	 */
	public File saveBitmapToFile(Bitmap bitmap) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		long currentTime = System.currentTimeMillis();
		String fileName = String.format("game%s.png",
				formatter.format(new Date(currentTime)));
		Context context = YsdkCore.getInstance().getContext();
		File cacheDir = context.getCacheDir();
		File file = new File(cacheDir.toString(), fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// PNG is lossless, so the quality argument does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on every path; a failing close is only printed.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public final File shareImageToQQ(final Bitmap bitmap, final String title, final String summary,
								final ShareType shareType) {

		// Saves the bitmap, then uploads it with a callback. The server response carries a url,
		// and the QQ SDK shares that url instead of the local file.
		final File file = saveBitmapToFile(bitmap);

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onResponse(Object response) {
				Logger2.debug(response.toString());
				ShareResponse shareResponse = (ShareResponse) response;
				// ret 0 means the upload succeeded. Any other value reports errorCode and msg and
				// stops there; no listener is called for this share.
				if (shareResponse.ret == 0) {
					reportShareApi(0, "0", "", "request QQ success");
					if (shareType == ShareType.QQFriend) {
						qqShare.shareImageToFriend(
								shareResponse.url, title, summary);

					} else if (shareType == ShareType.QZone) {
						qqShare.shareImageToQZone(shareResponse.url, title, summary);
					}

					reportShareApi(0, "0", "", "requestQQ");
				} else {
					Logger2.error("share get bad response");
					reportShareApi(-1,
							String.valueOf(shareResponse.errorCode),
							shareResponse.msg,
							"requestQQ");
				}

				// The local copy is only marked for deletion at exit, so it stays in the cache
				// while the process runs.
				file.deleteOnExit();
				// Reset after every response, success or not, so the next share starts as a
				// non-screenshot.
				fromCapture = false;
			}
		};

		// Uses shareRet.shareType at send time rather than the shareType parameter; the two match
		// when called from buildAndShare.
		RequestManager.getInstance().send(
				new ShareRequest(file, shareRet.shareType, fromCapture, callback));
		return file;
	}

	/**
	 * Caches under a key that TextKeyUtil derives from the url, so a later call with the same url
	 * returns the existing file without downloading again.
	 */
	public final File downloadFileToCache(String url) throws IOException {
		String fileName = TextKeyUtil.toKey(url);
		Context context = YsdkCore.getInstance().getContext();
		File file = new File(context.getCacheDir().toString(), fileName);
		if (!file.exists()) {
			// The empty file is created before downloading; if the download fails it is removed.
			file.createNewFile();
			URL source = new URL(url);
			URLConnection connection = source.openConnection();
			try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(file)) {
				// Copies in 1024-byte chunks until read returns -1.
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} catch (IOException e) {
				file.delete();
				throw e;
			}
		}

		return file;
	}

	/**
	 * Receives QQ SDK results, both from QqShare and through onActivityResult. It maps them onto
	 * shareRet with QQ codes before calling internalCallBack; onWarning is only logged.
	 */
	public class QqShareListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			Logger2.info("YSDK_SHARE", "QQ分享回调OK ");
			// A success is dropped when no share is recorded.
			if (shareRet != null) {
				//SUCCESS
				shareRet.retCode = ShareRet.SUCCESS;
				shareRet.retMsg = "分享成功";
				if (internalCallBack != null) {
					internalCallBack.onSuccess(shareRet);
				}
			}

		}

		@Override
		public void onError(UiError error) {
			Logger2.info("YSDK_SHARE", "QQ分享回调Err");
			shareRet.retCode = ShareRet.ERR_QQ_ERR_COMM;
			// E.g. errorMessage "m", errorCode 3 and errorDetail "d" give
			// "QQErrMsg:mQQErrCode:3QQErrCode:d".
			shareRet.retMsg =
					"QQErrMsg:" + error.errorMessage + "QQErrCode:" + error.errorCode +
							"QQErrCode:" + error.errorDetail;
			if (internalCallBack != null) {
				internalCallBack.onError(shareRet);
			}
		}

		@Override
		public void onCancel() {
			Logger2.info("YSDK_SHARE", "QQ分享回调Cancel");
			shareRet.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
			shareRet.retMsg = "用户取消";
			if (internalCallBack != null) {
				internalCallBack.onCancel(shareRet);
			}

		}

		@Override
		public void onWarning(int code) {
			Logger2.info("YSDK_SHARE",
					"QQLoginCallback onWarning " + code);
		}
	}

	/**
	 * ActivityResult的处理方法
	 *
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two QQ share request codes are forwarded; the QQ SDK reads data and calls
		// qqListener.
		if (requestCode == Tencent.REQUEST_QQ_SHARE
				|| requestCode == Tencent.REQUEST_QZONE_SHARE) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		}
	}
	@Override
	public boolean checkWXCallBack(Intent data) {
		Logger2.info("YSDK_SHARE", "onResp");
		//check call back
		if (data == null) {
			return false;
		}
		String extraString = data.getStringExtra("wx_transaction");
		if (TextUtils.isEmpty(extraString)
				|| !extraString.startsWith
				(
						"WXShare"
				)
				)
		{
			return false;
		}
		if (shareRet == null)
			return false;
		// A missing extra defaults to -1, which handleWxResult treats as a general error.
		int errorCode = data.getIntExtra("wx_share_err_code", -1);
		handleWxResult(errorCode);
		return true;
	}

	/**
	 * Maps WX result codes: 0 is success, -2 is cancel, -1 and -3 to -5 are specific errors, and
	 * any other value is an unknown error. For example, -2 sets ERR_WX_ERR_USER_CANCEL and calls
	 * onCancel. Returns without touching shareRet when the module is switched off.
	 */
	public final void handleWxResult(int errorCode) {
		if (internalCallBack == null) {
			return;
		}
		switch (errorCode) {
			case 0:
				shareRet.retCode = ShareRet.SUCCESS;
				shareRet.retMsg = "分享成功";
				internalCallBack.onSuccess(shareRet);
				break;
			case -1:
				shareRet.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
				shareRet.retMsg = "一般未知错误";
				internalCallBack.onError(shareRet);
				break;
			case -2:
				shareRet.retCode = ShareRet.ERR_WX_ERR_USER_CANCEL;
				shareRet.retMsg = "用户取消";
				internalCallBack.onCancel(shareRet);
				break;
			case -3:
				shareRet.retCode = ShareRet.ERR_WX_ERR_SENT_FAILED;
				shareRet.retMsg = "发送失败";
				internalCallBack.onError(shareRet);
				break;
			case -4:
				shareRet.retCode = ShareRet.ERR_WX_ERR_AUTH_DENIED;
				shareRet.retMsg = "认证失败";
				internalCallBack.onError(shareRet);
				break;
			case -5:
				shareRet.retCode = ShareRet.ERR_WX_ERR_UNSUPPORT;
				shareRet.retMsg = "微信不支持";
				internalCallBack.onError(shareRet);
				break;
			default:
				shareRet.retCode = ShareRet.ERR_WX_ERR_UNKNOWN;
				shareRet.retMsg = "未知错误";
				internalCallBack.onError(shareRet);
				break;
		}
	}

	/**
	 * Works like shareImageToQQ, but the response goes to WxShareResponseHandler. That handler
	 * downloads the uploaded image from the returned url and hands it to WX or BBS.
	 */
	public final File shareImageWithCallback(final Bitmap bitmap, final String title, final String summary,
										final ShareType shareType) {

		final File file = saveBitmapToFile(bitmap);

		ResponseCallback callback = new WxShareResponseHandler(this, file, shareType, title, summary);

		RequestManager.getInstance().send(
				new ShareRequest(file, shareRet.shareType, fromCapture, callback));
		return file;
	}


	/**
	 * URL shares skip the upload: isFromCap is false and url records the link. The 0 reported
	 * afterwards only means the call was made; the WX path continues on a background task.
	 */
	@Override
	public void shareURLToWXFriend(String urlImg, String urlLink, String title, String desc,
								   String extInfo) {

		extInfo = sanitizeExtInfo(extInfo);

		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareType.WXFriendURL;
		shareRet.isFromCap = false;
		shareRet.url = urlLink;


		shareUrlInternal(urlImg, urlLink, title, desc);
		ShareReporter.reportUrlShareApi(0, urlLink, shareRet.shareType, "0", "");
	}

	@Override
	public void shareURLToWXTimeline(String urlImg, String urlLink, String title,
									 String desc, String extInfo) {
		extInfo = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareRet.ShareType.WXTimeLineURL;
		shareRet.isFromCap = false;
		shareRet.url = urlLink;
		shareUrlInternal(urlImg, urlLink, title, desc);
		ShareReporter.reportUrlShareApi(0, urlLink, shareRet.shareType, "0", "");
	}

	@Override
	public void shareURLToQZone(String urlImg, String urlLink, String title, String desc,
								String extInfo) {
		extInfo = sanitizeExtInfo(extInfo);
		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareType.QZoneURL;
		shareRet.isFromCap = false;
		shareRet.url = urlLink;
		shareUrlInternal(urlImg, urlLink, title, desc);
		ShareReporter.reportUrlShareApi(0, urlLink, shareRet.shareType, "0", "");
	}

	@Override
	public void shareURLToQQFriend(String urlImg, String urlLink, String title, String desc,
								   String extInfo) {
		shareRet = new ShareRet();
		shareRet.extInfo = extInfo;
		shareRet.shareType = ShareType.QQFriendURL;
		shareRet.isFromCap = false;
		shareRet.url = urlLink;
		shareUrlInternal(urlImg, urlLink, title, desc);
		ShareReporter.reportUrlShareApi(0, urlLink, shareRet.shareType, "0", "");
	}

	/**
	 * Dispatches on shareRet.shareType, so it must follow the entry point's assignment; any other
	 * type does nothing.
	 */
	public final void shareUrlInternal(String urlImg, String urlLink, String title, String desc){
		if (internalCallBack == null)
			return;
		if(ShareType.WXFriendURL == shareRet.shareType ||
				ShareType.WXTimeLineURL == shareRet.shareType) {
			shareUrlToWx(urlImg, urlLink, title, desc, shareRet.shareType);
		}else if(ShareType.QQFriendURL == shareRet.shareType ||
				ShareType.QZoneURL == shareRet.shareType) {
			shareUrlToQQ(urlImg, urlLink, title, desc, shareRet.shareType);
		}
	}

	public final void shareUrlToWx(final String urlImg, final String urlLink,
							  final String title, final String desc,
							  final ShareType shareType) {

		// The image bytes are fetched off the main thread and kept in the task's field. On failure
		// image stays null, onPostExecute shares nothing, and only the -1 report is recorded.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {

			public byte[] image;

			@Override
			public File doInBackground(Object... params) {
				try {
					image = downloadBytes(urlImg);
					reportShareApi(0, "0", "", "requestWX_Download_Image");
				} catch (IOException e) {
					e.printStackTrace();
					reportShareApi(-1, "-1", "downloadImageError", "requestWX_Download_Image");
				}
				return null;
			}

			@Override
			public void onPostExecute(Object o) {
				super.onPostExecute(o);

				if (image != null) {
					if (shareType == ShareType.WXFriendURL) {
						wxShare.shareUrlToFriend(image, urlLink, title, desc);
					} else	if (shareType == ShareType.WXTimeLineURL) {
						wxShare.shareUrlToTimeline(image, urlLink, title, desc);
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * Returns the full response body as bytes; try-with-resources closes the input stream even
	 * when read throws.
	 */
	public final byte[] downloadBytes(String imageUrl) throws IOException {
		URL bmUrl = new URL(imageUrl);
		try (InputStream is = bmUrl.openConnection().getInputStream()) {
			byte[] buf = new byte[1024];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			byte[] bytes = os.toByteArray();
			os.close();
			return bytes;
		}
	}
	/**
	 * QQ url shares pass the image url itself to QqShare, so nothing is downloaded here, unlike
	 * shareUrlToWx.
	 */
	public final void shareUrlToQQ(final String urlImg, final String urlLink,
							  final String title, final String desc,
							  final ShareType shareType) {

		if (shareType == ShareType.QQFriendURL) {
			qqShare.shareUrlToFriend(urlImg, urlLink, title, desc);
		} else  if (shareType == ShareType.QZoneURL) {
			qqShare.shareUrlToQZone(urlImg, urlLink, title, desc);
		}
	}

	/**
	 * Each API step report carries the channel, capture flag and extInfo from shareRet plus the
	 * given codes; step names the stage, e.g. "requestQQ" or "build Image". Requires shareRet to
	 * be set.
	 */
	public void reportShareApi(int iRetCode, String errCode, String errMsg, String step) {
		Map<String, String> report = new HashMap<String, String>();
		report.put("shareChannel", shareRet.shareType.name());
		report.put("isScreenCap", String.valueOf(shareRet.isFromCap));
		report.put("extInfo", shareRet.extInfo);
		report.put("errCode", errCode);
		report.put("errMsg", errMsg);
		IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_API", iRetCode, step, report);
	}

	/**
	 * Given to BbsShare. It maps BBS outcomes onto shareRet with BBS codes and passes them to
	 * internalCallBack, as QqShareListener does for QQ.
	 */
	public class BbsShareListener {
		public void onBbsSuccess() {
			shareRet.retCode = ShareRet.SUCCESS;
			shareRet.retMsg = "分享成功";
			if (internalCallBack != null) {
				internalCallBack.onSuccess(shareRet);
			}
		}

		public void onBbsError(String errorCode, String errorMsg) {
			shareRet.retCode = ShareRet.ERR_BBS_ERR_COMM;
			// E.g. errorMsg "m" and errorCode "7" give "BBSErrMsg:m QQErrCode:7".
			shareRet.retMsg = "BBSErrMsg:" + errorMsg + " QQErrCode:" + errorCode;

			if (internalCallBack != null) {
				internalCallBack.onError(shareRet);
			}
		}

		public void onBbsCancel() {
			shareRet.retCode = ShareRet.ERR_BBS_USER_CANCEL;
			shareRet.retMsg = "用户取消";
			if (internalCallBack != null) {
				internalCallBack.onCancel(shareRet);
			}
		}
	}

}
