package app.share;

import android.text.TextUtils;

import com.tencent.ysdk.module.share.impl.ShareRet;

import java.util.HashMap;
import java.util.Map;

import sdk.internal.shell.impl.feature.icon.window.IconReporter;

/**
 * Reports of the link shares that the game starts through the API (the panel's image shares
 * report as icon events in ShareManager).
 */
public class ShareReporter {
	/** Only link shares carry a url. */
	public static boolean isApiShare(ShareRet ret) {
		// A null ret or an empty url counts as a panel share, not an API share.
		return ret != null && !TextUtils.isEmpty(ret.url);
	}

	public static void reportApiResult(int result, String url, ShareRet.ShareType type, String retCode, String retMsg) {
		report("YSDK_SHARE_API_RESULT", result, url, type, retCode, retMsg);
	}

	public static void reportUrlShareApi(int result, String url, ShareRet.ShareType type, String code, String msg) {
		report("YSDK_SHARE_URL_API", result, url, type, code, msg);
	}

	/**
	 * A null type reports an empty channel. url, code and msg go into the map as given, null
	 * included.
	 */
	public static void report(String event, int result, String url, ShareRet.ShareType type, String code, String msg) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("shareChannel", type == null ? "" : type.name());
		params.put("url", url);
		params.put("errCode", code);
		params.put("errMsg", msg);
		// Both API events are reported with the source "api" and the current login attached.
		IconReporter.reportEventWithLogin(event, result, "api", params);
	}
}
