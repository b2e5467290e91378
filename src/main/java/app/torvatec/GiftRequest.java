package app.torvatec;

import app.prileria.gift.TorvaTecFacade;
import app.user.LoginManager;
import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.BaseRequest;

/**
 * Claims the launch gift for the launch parameter and the game uid; the gift the backend gives is
 * handed to the game through TorvaTecFacade.setGiftData.
 */
public class GiftRequest extends BaseRequest {
    public GiftRequest() {
        super("/gift/claim");
    }

    @Override
    public String getUrl() {
        UserLoginRet login = LoginManager.getInstance().getLoginRet();
        StringBuilder sb = new StringBuilder(getBaseUrl());
        sb.append("?yyb_param=").append(UrlUtil.encode(TorvaTecFacade.getGiftUrl()));
        sb.append("&game_uid=").append(UrlUtil.encode(TorvaTecFacade.getGameUid()));
        try {
            sb.append(getCommonParams(ePlatform.getEnum(login.platform), login.open_id));
        } catch (Exception e) {
            Logger2.error("YSDK_LAUNCH_GIFT", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    public void onSuccess(int code, JsonResponse body) {
        if (body.optInt("ret", -1) != 0) {
            onFailure(body.optInt("ret", -1), body.optString("msg", ""));
            return;
        }
        TorvaTecData data = new TorvaTecData();
        data.giftId = body.optString("gift_id", "");
        data.giftData = body.optString("gift_data", "");
        data.timestamp = body.optLong("timestamp", 0);
        TorvaTecFacade.setGiftData(data);
    }

    @Override
    public void onFailure(int code, String msg) {
        Logger2.error("YSDK_LAUNCH_GIFT", "claim gift failed: " + code + " " + msg);
    }
}
