package app.sdk.plugin.core.modules.login.user.qq.store;

import app.base.util.PrefsStore;
import app.sdk.plugin.core.modules.login.user.qq.QqLoginRet;
import app.sdk.plugin.core.modules.login.user.qq.task.QqCheckResult;

import com.tencent.ysdk.module.user.PersonInfo;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.base.lib.core.common.log.Logger2;

/**
 * The stored QQ login record and the last profile fetched per open id.
 */
public class QqLoginStore {
    private static final String TAG = "YSDK_USER_QQ";
    private static final String KEY_LOGIN = "qq_login_record";
    private static final String KEY_PERSON = "qq_person_";

    public static void save(QqLoginRet ret) {
        try {
            JSONObject jo = new JSONObject().put("open_id", ret.open_id).put("access_token", ret.accessToken)
                    .put("access_token_expire", ret.accessTokenExpire).put("pay_token", ret.payToken)
                    .put("pay_token_expire", ret.payTokenExpire).put("pf", ret.pf).put("pf_key", ret.pf_key)
                    .put("create_timestamp", ret.create_timestamp).put("update_timestamp", ret.update_timestamp).put("reg_channel", ret.getRegChannel())
                    .put("user_type", ret.getUserType());
            PrefsStore.put(KEY_LOGIN, jo.toString());
        } catch (JSONException e) {
            Logger2.error(TAG, "save qq record: " + e);
        }
    }

    /** The stored record, or null when there is none. */
    public static QqLoginRet load() {
        String text = (String) PrefsStore.get(KEY_LOGIN, "");
        if (text.isEmpty()) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(text);
            QqLoginRet ret = new QqLoginRet();
            ret.open_id = jo.getString("open_id");
            ret.accessToken = jo.getString("access_token");
            ret.accessTokenExpire = jo.getLong("access_token_expire");
            ret.payToken = jo.getString("pay_token");
            ret.payTokenExpire = jo.getLong("pay_token_expire");
            ret.pf = jo.getString("pf");
            ret.pf_key = jo.getString("pf_key");
            ret.create_timestamp = jo.getLong("create_timestamp");
            QqCheckResult stored = new QqCheckResult();
            stored.regChannel = jo.getString("reg_channel");
            stored.firstLogin = jo.getInt("user_type");
            ret.applyCheckResult(stored);
            ret.update_timestamp = jo.getLong("update_timestamp");
            return ret;
        } catch (JSONException e) {
            Logger2.error(TAG, "bad qq record: " + e);
            return null;
        }
    }

    public static void clear() {
        PrefsStore.put(KEY_LOGIN, null);
    }

    public static void savePersonInfo(PersonInfo person) {
        try {
            PrefsStore.put(KEY_PERSON + person.openId, new JSONObject().put("openId", person.openId)
                    .put("nickName", person.nickName).put("gender", person.gender)
                    .put("pictureSmall", person.pictureSmall).put("pictureMiddle", person.pictureMiddle)
                    .put("pictureLarge", person.pictureLarge).put("province", person.province)
                    .put("city", person.city).put("country", person.country).toString());
        } catch (JSONException e) {
            Logger2.error(TAG, "save qq person: " + e);
        }
    }

    /** The last profile fetched for this open id, or null. */
    public static PersonInfo loadPersonInfo(String openId) {
        String text = (String) PrefsStore.get(KEY_PERSON + openId, "");
        if (text.isEmpty()) {
            return null;
        }
        JSONObject jo;
        try {
            jo = new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
        PersonInfo person = new PersonInfo();
        person.openId = jo.optString("openId");
        person.nickName = jo.optString("nickName");
        person.gender = jo.optString("gender");
        person.pictureSmall = jo.optString("pictureSmall");
        person.pictureMiddle = jo.optString("pictureMiddle");
        person.pictureLarge = jo.optString("pictureLarge");
        person.province = jo.optString("province");
        person.city = jo.optString("city");
        person.country = jo.optString("country");
        return person;
    }
}
