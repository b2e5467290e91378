package app.prileria.gift;

import android.content.Intent;

import app.torvatec.TorvaTecData;

public class TorvaTecFacade {
    public static String getGameUid() {
        if (TorvaTecManager.getInstance().api == null) {
            return "";
        }
        return TorvaTecManager.getInstance().api.getGameUid();
    }

    public static void setGiftData(TorvaTecData data) {
        if (TorvaTecManager.getInstance().api == null) {
            return;
        }
        TorvaTecManager.getInstance().api.setGiftData(data);
    }

    public static void dispatchIntent(Intent intent) {
        if (TorvaTecManager.getInstance().api == null) {
            return;
        }
        TorvaTecManager.getInstance().api.handleIntent(intent);
    }

    public static String getGiftUrl() {
        if (TorvaTecManager.getInstance().api == null) {
            return "";
        }
        return TorvaTecManager.getInstance().api.getGiftUrl();
    }
}
