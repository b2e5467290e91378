/*
 * Persists the last login record under one fixed key and each fetched profile under a key built
 * from its open id, both as JSON text in PrefsStore. saveLastLoginRet and loadLastLoginRet form a
 * pair, as do save and getPersonInfo: the key names written by one must match those read by the
 * other, or loading falls back to an empty record or to empty strings.
 */
package app.modules.login.user.wx.store;

import app.base.util.PrefsStore;
import app.login.wx.LaunchLoginRecord;

import com.tencent.ysdk.module.user.PersonInfo;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.base.lib.core.common.log.Logger2;

/**
 * The stored WeChat login record, and the profile last fetched per open id (WeChat and QQ).
 */
public class UserInfoStore {
    private static final String TAG = "YSDK_USER_WX";
    /**
     * One key holds at most one record, so each save replaces the previous login.
     */
    private static final String KEY_LOGIN = "wx_login_record";
    /**
     * Prefix for profile keys: an open id of abc is stored under person_abc.
     */
    private static final String KEY_PERSON = "person_";

    /** How many WeChat accounts are stored (0 or 1: the last login). */
    public static int getUserCount() {
        // Counts from the stored text alone, so any non-empty string counts as one account, even
        // one that loadLastLoginRet would fail to parse.
        return ((String) PrefsStore.get(KEY_LOGIN, "")).isEmpty() ? 0 : 1;
    }

    public static void saveLastLoginRet(LaunchLoginRecord ret) {
        if (ret == null) {
            // Passing null is how the stored login is forgotten.
            PrefsStore.put(KEY_LOGIN, null);
            return;
        }
        try {
            // reg_channel and user_type are written from getters and read back together through
            // restore.
            PrefsStore.put(KEY_LOGIN, new JSONObject().put("open_id", ret.open_id)
                    .put("access_token", ret.accessToken).put("access_token_expire", ret.accessTokenExpire)
                    .put("refresh_token", ret.refreshToken).put("refresh_token_expire", ret.refreshTokenExpire)
                    .put("pf", ret.pf).put("pf_key", ret.pf_key).put("nick_name", ret.nick_name)
                    .put("create_timestamp", ret.create_timestamp).put("update_timestamp", ret.update_timestamp)
                    .put("reg_channel", ret.getRegChannel())
                    .put("user_type", ret.getUserType()).toString());
        } catch (JSONException e) {
            // On failure nothing is written, so the earlier record stays.
            Logger2.error(TAG, "save wx record: " + e);
        }
    }

    /** The stored record; an empty one (no tokens) when there is none. */
    public static LaunchLoginRecord loadLastLoginRet() {
        // Returned untouched when nothing is stored, so callers get a record rather than null.
        LaunchLoginRecord ret = new LaunchLoginRecord();
        String text = (String) PrefsStore.get(KEY_LOGIN, "");
        if (text.isEmpty()) {
            return ret;
        }
        try {
            JSONObject jo = new JSONObject(text);
            ret.open_id = jo.getString("open_id");
            ret.accessToken = jo.getString("access_token");
            ret.accessTokenExpire = jo.getLong("access_token_expire");
            ret.refreshToken = jo.getString("refresh_token");
            ret.refreshTokenExpire = jo.getLong("refresh_token_expire");
            ret.pf = jo.getString("pf");
            ret.pf_key = jo.getString("pf_key");
            ret.nick_name = jo.getString("nick_name");
            ret.create_timestamp = jo.getLong("create_timestamp");
            // Read with optLong, so a record without this key loads with 0; every other key here
            // is required.
            ret.update_timestamp = jo.optLong("update_timestamp");
            ret.restore(jo.getString("reg_channel"), jo.getInt("user_type"));
        } catch (JSONException e) {
            Logger2.error(TAG, "bad wx record: " + e);
            // A missing or mistyped required key throws, and the partly filled record is dropped
            // for a fresh empty one.
            return new LaunchLoginRecord();
        }
        return ret;
    }

    public static void save(PersonInfo person) {
        try {
            // Keyed by the profile's own open id, so a second save for the same id overwrites the
            // first.
            PrefsStore.put(KEY_PERSON + person.openId, new JSONObject().put("openId", person.openId)
                    .put("nickName", person.nickName).put("userId", person.userId).put("gender", person.gender)
                    .put("pictureSmall", person.pictureSmall).put("pictureMiddle", person.pictureMiddle)
                    .put("pictureLarge", person.pictureLarge).put("province", person.province)
                    .put("city", person.city).put("country", person.country).toString());
        } catch (JSONException e) {
            Logger2.error(TAG, "save wx person: " + e);
        }
    }

    /** The last profile fetched for this open id, or null. */
    public static PersonInfo getPersonInfo(String openId) {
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
        // optString gives an empty string for any absent key, so the fields are never null.
        person.openId = jo.optString("openId");
        person.nickName = jo.optString("nickName");
        person.userId = jo.optString("userId");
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
