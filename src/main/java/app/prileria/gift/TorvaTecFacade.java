/*
 * Static entry points that forward gift calls to the TorvaTecApi resolved by TorvaTecManager, and
 * do nothing or return "" when no module is registered. Each method calls getApi() twice. Once a
 * module has been found it stays cached, so the second call returns the same instance the check
 * saw.
 */
package app.prileria.gift;

import android.content.Intent;

import app.torvatec.TorvaTecData;

public class TorvaTecFacade {
    public static String getGameUid() {
        if (TorvaTecManager.getInstance().getApi() == null) {
            return "";
        }
        return TorvaTecManager.getInstance().getApi().getGameUid();
    }

    public static void setGiftData(TorvaTecData data) {
        if (TorvaTecManager.getInstance().getApi() == null) {
            return;
        }
        TorvaTecManager.getInstance().getApi().setGiftData(data);
    }

    public static void dispatchIntent(Intent intent) {
        if (TorvaTecManager.getInstance().getApi() == null) {
            return;
        }
        TorvaTecManager.getInstance().getApi().handleIntent(intent);
    }

    public static String getGiftUrl() {
        if (TorvaTecManager.getInstance().getApi() == null) {
            return "";
        }
        return TorvaTecManager.getInstance().getApi().getGiftUrl();
    }
}
