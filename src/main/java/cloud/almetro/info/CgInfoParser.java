/*
 * Parses the host's game-info JSON into a built, valid CgInfo, or returns the shared invalid
 * CgInfo.EMPTY when the text is empty or parsing fails.
 */
package cloud.almetro.info;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import sdk.base.lib.core.common.log.Logger2;

public class CgInfoParser {
    /**
     * Never null: every failure path returns CgInfo.getInstance().
     */
    @NonNull
    public CgInfo parse(String data) {
        String errMsg = "";
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jo = new JSONObject(data);
                // optString and optInt give "" and 0 for missing keys, so e.g. text "{}" still
                // builds a valid CgInfo with channel 0 (QQ) and login mode 1.
                CgInfo.CgInfoBuilder infoBuilder = new CgInfo.CgInfoBuilder()
                        .withSource(data)
                        .withHostAppid(jo.optString("hostAppid"))
                        .withHostUserId(jo.optString("hostUserID"))
                        .withHostUserToken(jo.optString("hostUserToken"))
                        .withHostUserType(jo.optInt("hostUserType"))
                        .withCloudUserId(jo.optString("cloudUserID"))
                        .withCloudUserToken(jo.optString("cloudToken"))
                        .parseExtraData(jo.optString("extraData"))
                        .withPayToken(jo.optString("cloudPayToken"))
                        .withLoginChannel(jo.optInt("loginChannel"))
                        .withOfferId(jo.optString("offerid"))
                        .withProxyCode(jo.optString("cloudProxyCode"));

                // A present but non-numeric loginMode gives 0 through optInt, not the default 1.
                if(jo.has("loginMode")){
                    infoBuilder.withLoginMode(jo.optInt("loginMode"));
                }else{
                    infoBuilder.withLoginMode(1);
                }

                return infoBuilder.build();
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
        }else{
            errMsg = "gameInfo is empty";
        }
        Logger2.i("YSDK_CG_LOGIN", errMsg);
        return CgInfo.getInstance();
    }
}
