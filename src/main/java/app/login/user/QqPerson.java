/*
 * Extends PersonInfo with avatar handling for WeChat and QQ. The avatar setters turn one picture
 * URL into small, middle and large variants by swapping a trailing size segment. For QQ, a URL
 * without a known size suffix is instead parsed as JSON holding the three URLs.
 */
package app.login.user;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;

import org.json.JSONException;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;

public class QqPerson extends PersonInfo{

	/**
	 * Base avatar URL without a size suffix; left unchanged by the QQ JSON branch.
	 */
	public String pictureUrl = "";

	/**
	 * 设置用户头像
	 * @param platform 平台
	 * @param picURL 头像
	 */
	public void setAvatar(ePlatform platform, String picURL) {
		// Other platforms only log and leave every avatar field as it was.
		if (ePlatform.WX == platform) {
			setWxAvatar(picURL);
		} else if (ePlatform.QQ == platform) {
			// The same string is passed as both the JSON text and the URL.
			setQqAvatar(picURL, picURL);
		} else {
			Logger2.i("YSDK_USER_PERSON", "bad platform:" + platform.platformStr());
		}
	}


	public final void setWxAvatar(String picURL) {
		// 微信头像，应用截取和生成
		if (picURL.endsWith("/0") || picURL.endsWith("/46")
		|| picURL.endsWith("/96") || picURL.endsWith("/132")
		|| picURL.endsWith("/64")) {
			// Strips the size, e.g. ".../head/132" becomes ".../head", then small, middle and
			// large become ".../head/46", "/96" and "/132".
			picURL = picURL.substring(0, picURL.lastIndexOf("/"));
		}
		pictureUrl = picURL;
		pictureSmall = picURL + "/46";
		pictureMiddle = picURL + "/96";
		pictureLarge = picURL + "/132";
	}

	public final void setQqAvatar(String avatarJsonStr, String picUrl) {

		// QQ头像，应用截取和生成
		if (picUrl.endsWith("/30") || picUrl.endsWith("/50")
		|| picUrl.endsWith("/100")) {
			// For example ".../x/100" becomes ".../x", giving ".../x/30", ".../x/50" and
			// ".../x/100".
			picUrl = picUrl.substring(0, picUrl.lastIndexOf("/"));
			pictureUrl = picUrl;
			pictureSmall = picUrl + "/30";
			pictureMiddle = picUrl + "/50";
			pictureLarge = picUrl + "/100";
		} else {
			JsonResponse avatarJsonObj;
			
			// Text that is not JSON or lacks a key logs and leaves the remaining size fields as
			// they were.
			try {
				avatarJsonObj = new JsonResponse(avatarJsonStr);
				pictureSmall = avatarJsonObj.getString("small_url");
				pictureMiddle = avatarJsonObj.getString("middle_url");
				pictureLarge = avatarJsonObj.getString("big_url");
			} catch (JSONException e) {
				Logger2.i("YSDK_USER_PERSON", "bad avatar json string");
			}
		}
	}

	/**
	 * Appends the base picture URL line after PersonInfo's own text.
	 */
	@Override
	public String toString() {
		String ret = "";
		ret += "pictureURL: " + pictureUrl + "\n";
		return super.toString() + ret;
	}
}
