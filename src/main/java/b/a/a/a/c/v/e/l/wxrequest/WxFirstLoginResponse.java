/*
 * Parses the login reply of the verify-code and verify-login requests into public fields. These
 * are the access and refresh tokens, expiry, first-login flag, open id, channel and pf values,
 * nickname, an optional check-token flag and two optional nested JSON objects. Parsing runs when
 * ret is 0 and also for error code 1200; other failures only log the body.
 */
package b.a.a.a.c.v.e.l.wxrequest;

import android.text.TextUtils;

import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.base.lib.core.common.log.Logger2;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.BaseResponse;

import org.json.JSONObject;

public class WxFirstLoginResponse extends BaseResponse {
	public JSONObject visitorLoginData;
    public String accessToken = "";
	public int atkExpire;
	public String refreshToken = "";
	public int firstLogin;
	public String openId = "";
	public String regChannel = "";
	public String pfKey = "";
	public String pf = "";
	/**
	 * -1 means the reply had no checkTokenFlag; parseLoginInfo resets it to -1 in that case.
	 */
	public int checkTokenFlag = -1;
	public String nickName = "";
    public JSONObject judgeLoginData;

	public WxFirstLoginResponse() {
		super();
	}
	@Override
	public void parseBody(JsonResponse json) {
		super.parseBase(json);
		if (ret == 0) {
			parseLoginInfo(json);
		} else {
			String logText = json.toString();
			// Error 1200 still carries login data, so it is parsed too, and the fixed tag is
			// logged in place of the body.
			if (1200 == errorCode) {
				parseLoginInfo(json);
				logText = "User_NotRegisterRealName";
			}
			Logger2.verbose("YSDK_USER_WX", logText);
		}
	}

	/**
	 * Passing a JsonResponse here works because it is a JSONObject.
	 */
	public final void parseLoginInfo(JSONObject json) {
		Logger2.info("YSDK_USER_WX", "parseWXFirstLoginResponse");
		// The required keys are read in order inside one try. A missing or mistyped key throws,
		// leaving the fields read before it set and the rest at their defaults.
		try {
			accessToken = json.getString("atk");
			atkExpire = json.getInt("atk_expire");
			firstLogin = json.getInt("first");
			openId = json.getString("openid");
			refreshToken = json.getString("rtk");
			regChannel = json.getString("regChannel");
			pfKey = json.getString("pfKey");
			pf = json.getString("pf");
			nickName = json.getString("nick_name");
			if(json.has("checkTokenFlag")){
				checkTokenFlag = json.getInt("checkTokenFlag");
			}else{
				checkTokenFlag=-1;
			}
			if(json.has("judgeLoginData")){
				String judgeData = json.getString("judgeLoginData");
				// judgeLoginData stays null when the key is absent, empty, or the literal "null"
				// in any case, such as "NULL".
				if(!TextUtils.isEmpty(judgeData) && !"null".equalsIgnoreCase(judgeData)){
					judgeLoginData = new JSONObject(judgeData);
				}
			}
			if (json.has("visitorLoginData")) {
				// optString, unlike the getString calls above, does not throw for this key.
				String visitorData = json.optString("visitorLoginData");
				if (!TextUtils.isEmpty(visitorData) && !"null".equalsIgnoreCase(visitorData)) {
					visitorLoginData = new JSONObject(visitorData);
				}
			}
			if(YsdkCore.getInstance().isDebugMode()) {
				Logger2.info("YSDK_RSP", "parseQQUserCheckSuccRespones: " + json.toString());
			}

			Logger2.info("YSDK_USER_WX","checkTokenFlag : " + checkTokenFlag);
		} catch (Throwable e) {
			// As above, the body (with its tokens) only in debug mode.
			Logger2.error("YSDK_USER_WX", "JSONException : " + (YsdkCore.getInstance().isDebugMode() ? json.toString() : e.getMessage()));
			e.printStackTrace();
		}
	}

	/**
	 * Builds "&accessToken=…&expired=…" style pairs after the base class text, with the tokens
	 * included as they are.
	 */
	public String toString() {
		StringBuilder data = new StringBuilder();

		String atk = "&accessToken=" + accessToken;
		String expire = "&expired=" + atkExpire;
		String rtk = "&refreshToken=" + refreshToken;
		String openId = "&openid=" + this.openId;
		String firstLogin = "&first=" + this.firstLogin;
		String regChannel = "&regChannel=" + this.regChannel;
		String pfkey = "&pfKey=" + this.pfKey;
		String pf = "&pf=" + this.pf;
		String nick = "&nickname=" + nickName;
		String checkTk = "&checkTokenFlag=" + checkTokenFlag;

		data.append(atk + expire + rtk + openId + firstLogin + regChannel + pfkey + pf + nick + checkTk);
		return super.toString() + ("WXFirstLoginResponse json: " + data.toString());
	}
}
