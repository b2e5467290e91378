package app.torvatec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.modules.ModuleManager;
import app.prileria.gift.TorvaTecFacade;
import app.prileria.gift.TorvaTecManager;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchGiftTest {
    @Before
    public void setUp() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        BackendServer.start().configure();
        ModuleManager.instance = null;
        TorvaTecManager.instance = null;
        ModuleManager.getInstance().started = true;
    }

    @Test
    public void launchWithGiftIsSeenAndTheGiftReachesTheGame() throws Exception {
        assertFalse(TorvaTecManager.getInstance().checkTorvaTec());
        TorvaTecFacade.dispatchIntent(new Intent(Intent.ACTION_MAIN)
                .putExtra("INTENT_LAUNCH_FROM_YYB", true).putExtra("INTENT_LAUNCH_FROM_YYB_PARAM", "guid_42"));
        assertTrue(TorvaTecManager.getInstance().checkTorvaTec());

        AtomicReference<String> gift = new AtomicReference<String>();
        TorvaTecManager.getInstance().regOnTorvaTecListener((giftId, timestamp, giftData) -> gift.set(giftId + " " + giftData));
        TorvaTecManager.getInstance().setGameUID("uid_7");
        TorvaTecManager.getInstance().showTorvaTecView();
        assertFalse(TorvaTecManager.getInstance().checkTorvaTec());
        for (int i = 0; i < 500 && gift.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(gift.get());
        assertTrue(gift.get(), gift.get().startsWith("gift_") && gift.get().contains("guid_42") && gift.get().contains("uid_7"));
    }
}
