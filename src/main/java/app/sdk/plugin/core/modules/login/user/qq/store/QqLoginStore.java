/*
 * Keeps one QqLoginRet as a JSON string under a single PrefsStore key: save writes it, load
 * rebuilds it, and clear stores null in its place. Profiles are not part of the record;
 * loadPersonInfo reads them from UserInfoStore by open id.
 */
package app.sdk.plugin.core.modules.login.user.qq.store;

import app.base.util.PrefsStore;
import app.modules.login.user.wx.store.UserInfoStore;
import app.sdk.plugin.core.modules.login.user.qq.QqLoginRet;

import com.tencent.ysdk.module.user.PersonInfo;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.base.lib.core.common.log.Logger2;

/**
 * The stored QQ login record.
 */
public class QqLoginStore {
    private static final String TAG = "YSDK_USER_QQ";
    private static final String KEY_LOGIN = "qq_login_record";

    public static void save(QqLoginRet ret) {
        try {
            // These keys must match the ones load reads; load uses strict getters, so a record
            // that lacks any of them is treated as no record.
            JSONObject jo = new JSONObject().put("open_id", ret.open_id).put("access_token", ret.accessToken)
                    .put("access_token_expire", ret.accessTokenExpire).put("pay_token", ret.payToken)
                    .put("pay_token_expire", ret.payTokenExpire).put("pf", ret.pf).put("pf_key", ret.pf_key)
                    .put("create_timestamp", ret.create_timestamp).put("update_timestamp", ret.update_timestamp).put("reg_channel", ret.getRegChannel())
                    .put("user_type", ret.getUserType());
            // On a JSONException nothing is written, and any earlier record stays in place.
            PrefsStore.put(KEY_LOGIN, jo.toString());
        } catch (JSONException e) {
            Logger2.error(TAG, "save qq record: " + e);
        }
    }

    /** The stored record, or null when there is none. */
    public static QqLoginRet load() {
        String text = (String) PrefsStore.get(KEY_LOGIN, "");
        // An absent key yields the "" default, which gives null.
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
            // reg_channel and user_type go back in through restore, the counterpart of the getters
            // used in save.
            ret.restore(jo.getString("reg_channel"), jo.getInt("user_type"));
            // Assigned after restore so that the stored value is the final one.
            ret.update_timestamp = jo.getLong("update_timestamp");
            return ret;
        } catch (JSONException e) {
            // A malformed or incomplete record is logged and reported as missing; it stays stored
            // until the next save or clear.
            Logger2.error(TAG, "bad qq record: " + e);
            return null;
        }
    }

    public static void clear() {
        PrefsStore.put(KEY_LOGIN, null);
    }

    /** The last profile fetched for this open id, or null (profiles are kept in UserInfoStore). */
    public static PersonInfo loadPersonInfo(String openId) {
        return UserInfoStore.getPersonInfo(openId);
    }
}
