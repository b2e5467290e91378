/*
 * Parses a profile reply into a QqPerson and saves it through UserInfoStore when ret is 0; other
 * replies are only logged.
 */
package b.a.a.a.c.v.e.l.wxrequest;

import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.base.lib.core.common.log.Logger2;
import app.login.user.QqPerson;
import app.modules.login.user.wx.store.UserInfoStore;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.BaseResponse;

import org.json.JSONException;

public class WxUserInfoResponse extends BaseResponse {
	/**
	 * Created with the response, so it exists even when parsing fails.
	 */
	public QqPerson userInfo = new QqPerson();

	public WxUserInfoResponse() {
		super();
	}

	@Override
	public void parseBody(JsonResponse jsonObject) {
		super.parseBase(jsonObject);
		if (ret == 0) {
			parseUserInfo(jsonObject);
		} else {
			Logger2.verbose("YSDK_USER_WX", jsonObject.toString());
		}
	}

	public final void parseUserInfo(JsonResponse jsonResponse) {
		Logger2.verbose("YSDK_USER_WX", "parseWXUserInfoResponse");
		// A missing required key throws JSONException before UserInfoStore.save. A partly filled
		// profile then stays in userInfo but is not saved.
		try {
			userInfo.nickName = jsonResponse.getString("nickname");
			userInfo.openId = jsonResponse.getString("openid");
			// "2" maps to the female label; every other value, "0" included, maps to the male one.
			userInfo.gender = "2".equals(jsonResponse.getString("sex")) ? "女" : "男";
			String picUrl = jsonResponse.getString("picture");
			userInfo.setAvatar(ePlatform.WX, picUrl);
			// unionid and country are optional. Without unionid, userId keeps its prior value;
			// without country, country stays "".
			if(jsonResponse.has("unionid")){
				userInfo.userId = jsonResponse.getString("unionid");
			}

			userInfo.province = jsonResponse.getString("province");
			userInfo.city = jsonResponse.getString("city");
			userInfo.country = "";

			if (jsonResponse.has("country"))
				userInfo.country = jsonResponse.getString("country");

			Logger2.info("YSDK_USER_WX", userInfo.toString());
			UserInfoStore.save(userInfo);
		} catch (JSONException e) {
			Logger2.error("YSDK_USER_WX", "JSONException : " + jsonResponse.toString());
			e.printStackTrace();
		}
	}

	public String toString() {
		String json = "&userInfo=" + userInfo.toString();
		return super.toString() + ("WXUserInfoResponse json: " + json);
	}
}
