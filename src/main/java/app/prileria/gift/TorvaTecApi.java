/*
 * The contract that TorvaTecManager looks for among registered modules. It and TorvaTecFacade
 * forward each gift-related call to whatever implementation is found.
 */
package app.prileria.gift;

import android.content.Intent;

import app.torvatec.TorvaTecData;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

public interface TorvaTecApi {

    String getGameUid();

    void setGameUID(String uid);

    void handleIntent(Intent intent);

    String getGiftUrl();

    void regOnTorvaTecListener(OnLaunchGiftListener listener);

    boolean checkTorvaTec();

    void showTorvaTecView();

    void setGiftData(TorvaTecData data);
}
