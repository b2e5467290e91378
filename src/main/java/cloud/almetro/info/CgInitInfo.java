/*
 * Parses the cloud-game initialisation JSON into guid, an okhttp loading flag, a login mode and
 * identity info.
 */
package cloud.almetro.info;

import android.text.TextUtils;

import org.json.JSONObject;

import sdk.base.lib.core.common.log.Logger2;

public class CgInitInfo {

    /**
     * Returned for empty input and for any parse failure, so a partial CgInitInfo is never
     * returned.
     */
    public static final CgInitInfo EMPTY = new CgInitInfo();

    public static CgInitInfo parse(String data) {
        if(TextUtils.isEmpty(data)){
            return EMPTY;
        }
        Logger2.i("YSDK_CG_LOGIN", "createInitInfo data= " + data);
        CgInitInfo initInfo = new CgInitInfo();
        try {
            JSONObject info = new JSONObject(data);
            initInfo.guid = info.optString("guid");
            // Any non-zero number counts as true; a missing key reads as 0, so false.
            initInfo.dynamicLoadOkhttp = info.optInt("isDynamicLoadOkhttp") != 0;
            // A missing key reads as 0 here, replacing the field default of 6; e.g. {"guid":"g"}
            // gives loginMode 0.
            initInfo.loginMode = info.optInt("loginMode");
            initInfo.yybIdentityInfo = CgIdentityInfo.fromInitJson(info);
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "createInitInfo fail." + e.getMessage());
            return EMPTY;
        }
        return initInfo;
    }

    /**
     * These defaults survive only in EMPTY and in fields the parse does not touch.
     */
    public String guid = "";
    public boolean dynamicLoadOkhttp = false;
    public int loginMode = 6;
    public CgIdentityInfo yybIdentityInfo = CgIdentityInfo.EMPTY;

    public int getLoginMode() {
        return loginMode;
    }

    public CgIdentityInfo getYybIdentityInfo() {
        return yybIdentityInfo;
    }

    public boolean isDynamicLoadOkhttp() {
        return dynamicLoadOkhttp;
    }

    @Override
    public String toString() {
        return "CGInitInfo{" +
                "guid='" + guid + '\'' +
                ", dynamicLoadOkhttp=" + dynamicLoadOkhttp +
                ", loginMode=" + loginMode +
                ", yybIdentityInfo=" + yybIdentityInfo +
                '}';
    }
}
