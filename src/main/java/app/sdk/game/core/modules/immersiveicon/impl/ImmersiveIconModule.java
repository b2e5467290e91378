/*
 * Registers as a login listener in onCreate; each successful login sends a GameMenuRequest with
 * that login's platform, open id and access token, with this module as the callback. A reply with
 * ret 0 replaces menuItems; failed logins and failed replies keep the previous list.
 */
package app.sdk.game.core.modules.immersiveicon.impl;

import app.cloud.login.LoginListener;
import app.icon.menu3.GameMenuRequest;
import app.icon.menu3.GameMenuResponse;
import app.modules.ModuleBase;
import app.user.LoginManager;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.RequestManager;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The immersive icon's game menu: fetched (GameMenuRequest) after each successful login and kept.
 */
public class ImmersiveIconModule extends ModuleBase implements LoginListener, ResponseCallback<GameMenuResponse> {
    /**
     * Replaced whole, not merged, by each good reply, so it holds the items from the last
     * successful fetch.
     */
    public List menuItems = new ArrayList();

    public ImmersiveIconModule() {
        moduleName = "immersiveIcon";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoginManager.addLoginListener(this);
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // Only a successful login triggers a fetch.
        if (ret.ret == 0) {
            RequestManager.getInstance().send(new GameMenuRequest(ePlatform.getEnum(ret.platform), ret.open_id,
                    ret.getAccessToken(), this));
        }
    }

    @Override
    public void onResponse(GameMenuResponse response) {
        if (response.ret == 0) {
            menuItems = response.menuItems;
            Logger2.info("YSDK IMMERSIVE ICON", "game menu items " + menuItems.size());
        }
    }
}
