package cloud.almetro.info;

import org.json.JSONObject;

/**
 * The player's yyb identity: guid and open id, with the JSON they came from. Read from the launch
 * info's decoded extraData ("yyb_identity_info") or from the init JSON ("yybIdentityInfo");
 * never null.
 */
public class CgIdentityInfo {

    /**
     * Shared by every missing identity, so callers must not change its public fields.
     */
    public static final CgIdentityInfo EMPTY = new CgIdentityInfo();

    public String guid = "";
    public String openId = "";
    public String json = "";

    public static CgIdentityInfo fromJson(JSONObject extra) {
        return from(extra == null ? null : extra.optJSONObject("yyb_identity_info"));
    }

    public static CgIdentityInfo fromInitJson(JSONObject init) {
        // The init JSON spells the key in camel case, unlike the launch extraData's
        // "yyb_identity_info".
        return from(init == null ? null : init.optJSONObject("yybIdentityInfo"));
    }

    private static CgIdentityInfo from(JSONObject identity) {
        if (identity == null) {
            return EMPTY;
        }
        CgIdentityInfo info = new CgIdentityInfo();
        info.guid = identity.optString("guid");
        info.openId = identity.optString("openid");
        // json keeps the whole object, including any keys beyond guid and openid.
        info.json = identity.toString();
        return info;
    }

    public String getGuid() {
        return guid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "CgIdentityInfo{guid='" + guid + "', openId='" + openId + "'}";
    }
}
