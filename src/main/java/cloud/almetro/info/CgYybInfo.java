package cloud.almetro.info;

import org.json.JSONObject;

/**
 * The yyb (app store) framework details carried in the launch info's decoded extraData under
 * "yyb_info".
 */
public class CgYybInfo {

    /**
     * The oldest yyb plugin framework that the login modes needing it (4 and 5) can pay through.
     */
    public static final int MIN_FRAMEWORK_VERSION = 1;

    public static final CgYybInfo EMPTY = new CgYybInfo();

    /**
     * Stays 0 when yyb_info or frameworkVersion is missing, and 0 fails isFrameworkVersionOk.
     */
    public int version = 0;

    public static CgYybInfo fromJson(JSONObject extra) {
        JSONObject yyb = extra == null ? null : extra.optJSONObject("yyb_info");
        if (yyb == null) {
            return EMPTY;
        }
        CgYybInfo info = new CgYybInfo();
        info.version = yyb.optInt("frameworkVersion");
        return info;
    }

    public int getVersion() {
        return version;
    }

    public boolean isFrameworkVersionOk() {
        // For example, version 0 fails and version 1 passes.
        return version >= MIN_FRAMEWORK_VERSION;
    }

    @Override
    public String toString() {
        return "CgYybInfo{version=" + version + '}';
    }
}
