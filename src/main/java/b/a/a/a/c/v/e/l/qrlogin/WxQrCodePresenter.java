/*
 * Runs a QR-code login from start to finish and reports each stage. auth shows loading and asks
 * QrCodeParamFetcher for signed parameters; on success, requestQrCode passes them to the diffdev
 * OAuth client. The client's listener shows the code, switches the tip once it is scanned, and on
 * finish hides the code and calls handleAuthResult. handleAuthResult and responseAuthCancel both
 * pack the outcome into an Intent with the same "wx_*" extras, hand it to YsdkCore.handleIntent
 * and finish the activity; endAuth stops the client. reportEvent adds common fields to every
 * report.
 */
package b.a.a.a.c.v.e.l.qrlogin;

import android.app.Activity;
import android.content.Intent;

import sdk.base.lib.core.common.log.Logger2;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.ysdk.module.user.impl.wx.qrcode.IQRCodePresenter;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class WxQrCodePresenter implements IQRCodePresenter {
	public static WxQrCodePresenter create(Activity activity) {
		return new WxQrCodePresenter(activity);
	}


	public Activity mActivity;
	public QrCodeView view;
	public QrCodeParamFetcher paramFetcher;
	public IDiffDevOAuth authClient;

	public WxQrCodePresenter(Activity activity) {
		mActivity = activity;
		// The view looks up its widgets in the activity at construction, so the presenter must be
		// created after the activity's layout is set.
		view = new QrCodeView(this);
		paramFetcher = new QrCodeParamFetcher(this);
	}

	@Override
	public void auth() {
		Logger2.info("QRCode", "QRAuth Start");
		Logger2.info("YSDK_LOGIN_WX", "wx qr auth");
		try {
			view.showLoading();
			requestQrCodeParam();
			// Reported once the parameter request is sent, before any reply arrives. An exception
			// from showLoading or the request reports -1000 instead.
			reportEvent("YSDK_User_Login_FirstScanLogin_WX_START", "", 0, "", null, System.currentTimeMillis(), true);
		} catch (Exception e) {
			e.printStackTrace();
			reportEvent("YSDK_User_Login_FirstScanLogin_WX_START", "", -1000, "Native Exception", null, System.currentTimeMillis(), true);
		}
	}

	public final void requestQrCodeParam() {
		Logger2.info("QRCode", "QRAuth requestQRCodeParam");
		paramFetcher.fetchParams(new QrCodeParamFetcher.ParamCallback() {
			@Override
			public void onSuccess(String appId, String scope, String nonce, String time, String signature) {
				Logger2.info("YSDK_LOGIN_WX", "wx request qr succ");
				requestQrCode(appId, scope, nonce, time, signature);
				reportEvent("YSDK_User_Login_FirstScanLogin_WX_API_REQUEST", "", 0, "", null, System.currentTimeMillis(), true);
			}

			@Override
			public void onError(int code, String msg) {
				Logger2.info("YSDK_LOGIN_WX", "wx request qr fail " + code + " , msg " + msg);
				// Hides the spinner on failure; no QR code is shown and the activity stays open.
				view.hideLoading();
				Logger2.error("QRCode", "ErrCode: " + code + " Err:" + msg);
				reportEvent("YSDK_User_Login_FirstScanLogin_WX_API_REQUEST", "", code, msg, null, System.currentTimeMillis(), true);
			}
		});
	}

	public final void requestQrCode(String appId, String scope, String nonce, String time, String signature) {
		Logger2.info("QRCode", "QRAuth requestQRCode");
		Logger2.info("YSDK_LOGIN_WX", "wx auth");
		// Created on first use and reused by later auth calls, so endAuth stops the same client.
		if (authClient == null) {
			authClient = DiffDevOAuthFactory.getDiffDevOAuth();
		}
		authClient.auth(appId, scope, nonce, time, signature, new OAuthListener() {
			@Override
			public void onAuthGotQrcode(String path, byte[] bytes) {
				Logger2.info("QRCode", "QRCode Path :" + path);
				Logger2.info("QRCode", "QRCode byte length :" + (null == bytes ? 0 : bytes.length));
				// showQrCode runs before hideLoading; with null bytes it does nothing, so only the
				// spinner disappears.
				view.showQrCode(bytes);
				view.hideLoading();
			}

			@Override
			public void onQrcodeScanned() {
				view.showScanTip();

				reportEvent("YSDK_User_Login_FirstScanLogin_WX_SCAN", "", 0, "", null, System.currentTimeMillis(), true);
			}

			@Override
			public void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
				Logger2.info("YSDK_LOGIN_WX", "wx auth finish " + oAuthErrCode.name());
				view.hideQrCode();
				// hideQrCode runs first, then the result is forwarded with the error code's int
				// value and its enum name.
				handleAuthResult(oAuthErrCode.getCode(), oAuthErrCode.name(), authCode);
			}
		});
	}

	public void handleAuthResult(int retCode, String retMsg, String code) {
		Logger2.info("QRCode", "QRAuth responseAuthResult");
		Logger2.info("YSDK_LOGIN_WX", "wx responseAuthResult " + retCode + " , errStr : " + retMsg);
		Intent data = null;
		try {
			data = new Intent();
			data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			data.putExtra("wx_callback", "onResp");
			data.putExtra("wx_errCode", retCode);
			data.putExtra("wx_errStr", retMsg);
			data.putExtra("wx_transaction", "YSDKAuthLogin");
			data.putExtra("wx_code", code);

			// Reported before handleIntent, so the result is reported even if handleIntent throws;
			// finally still closes the activity.
			reportEvent("YSDK_User_Login_FirstScanLogin_WX_RESULT", code, retCode, retMsg, null, System.currentTimeMillis(), true);
			Logger2.info("YSDK_LOGIN_WX", "wx handleIntent");
			YsdkCore.getInstance().handleIntent(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the QR screen closes after any result.
			mActivity.finish();
		}

	}

	@Override
	public void responseAuthCancel() {
		Logger2.info("QRCode", "QRAuth responseAuthCancel");
		Intent data = null;
		try {
			data = new Intent();
			data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			data.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			data.putExtra("wx_callback", "onResp");
			// Same extras as handleAuthResult, with the cancel code and name and an empty auth
			// code.
			data.putExtra("wx_errCode", OAuthErrCode.WechatAuth_Err_Cancel.getCode());
			data.putExtra("wx_errStr", OAuthErrCode.WechatAuth_Err_Cancel.name());
			data.putExtra("wx_transaction", "YSDKAuthLogin");
			data.putExtra("wx_code", "");
			YsdkCore.getInstance().handleIntent(data);
			// Here the report follows handleIntent, so an exception from handleIntent skips it;
			// the activity still closes in finally.
			reportEvent("YSDK_User_Login_FirstScanLogin_WX_RESULT", "", OAuthErrCode.WechatAuth_Err_Cancel.getCode(), OAuthErrCode.WechatAuth_Err_Cancel.name(), null, System.currentTimeMillis(), true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mActivity.finish();
		}
	}


	@Override
	public void endAuth() {
		Logger2.info("QRCode", "QRAuth Stop");
		// Does nothing if auth never reached requestQrCode, since the client is only created
		// there.
		if (null != authClient) {
			authClient.stopAuth();
			authClient.removeAllListeners();
		}

	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Fills a map (a new one when resMap is null) with ticket, channel, offer id, platform, login
	 * type and error code, then sends the event. For the result event it also sends a success or
	 * fail event.
	 */
	public void reportEvent(String event, String code, int retCode, String retMsg, Map<String, String> resMap, long timeMillis, boolean force) {
		if (resMap == null) {
			resMap = new HashMap<String, String>();
		}
		// A failure while filling the map is only printed, so the event is still sent with
		// whatever fields were added.
		try {
			// Concatenation turns a null code into "null": an auth finish with a null code reports
			// ticket "null".
			resMap.put("ticket", code + "");
			resMap.put("channel", YsdkCore.getInstance().getChannel());
			resMap.put("offerid", YsdkCore.getInstance().getOfferId());
			resMap.put("loginPlatform", "wx");
			resMap.put("loginType", "5");

			resMap.put("loginErrorCode", String.valueOf(retCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ErrorReporter.reportEvent(event, retCode, retMsg, resMap, timeMillis, force);
		if (event.equals("YSDK_User_Login_FirstScanLogin_WX_RESULT")) {
			// Only a retCode equal to the OK code's int value sends the success event; any other
			// value sends the fail event.
			if (retCode == OAuthErrCode.WechatAuth_Err_OK.getCode()) {
				ErrorReporter.reportEvent("YSDK_User_Login_Success", retCode, retMsg, resMap, timeMillis, force, ReportPolicy.Click, "");


			} else {
				ErrorReporter.reportEvent("YSDK_User_Login_Fail", retCode, retMsg, resMap, timeMillis, force, ReportPolicy.Click, "");
			}
		}

	}

}
