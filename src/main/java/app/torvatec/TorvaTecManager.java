/*
 * Module "torvaTec" that records whether the app was started with the launch-gift flag and
 * parameter, and later passes gift data to a listener the game registers. handleIntent reads and
 * then strips the two intent extras, keeping the parameter as the gift URL only when it is
 * non-empty. checkTorvaTec reports the flag, and showTorvaTecView runs the "torvaTec" feature and
 * clears it. The flag therefore reads true only between a handleIntent that sets it and the next
 * showTorvaTecView, and setGiftData forwards a TorvaTecData to the listener.
 */
package app.torvatec;

import android.content.Intent;
import android.text.TextUtils;

import app.feature.FeatureManager;
import app.prileria.gift.TorvaTecApi;
import sdk.base.lib.core.common.log.Logger2;
import app.modules.ModuleBase;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

public class TorvaTecManager extends ModuleBase implements TorvaTecApi
{
    /**
     * Empty until setGameUID is called; showTorvaTecView only logs when it is empty and still
     * proceeds.
     */
    public String gameUid = "";
    /**
     * Keeps the last non-empty launch parameter; an intent without one leaves the earlier value,
     * which getGiftUrl returns.
     */
    public String yybParam = "";
    public boolean launchFromYyb = false;
    public OnLaunchGiftListener listener;

    public TorvaTecManager()
    {
        moduleName = "torvaTec";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void handleIntent(Intent intent)
    {
        try
        {
            // The current flag is the default, so an intent without the extra keeps the earlier
            // value rather than resetting it to false.
            launchFromYyb = intent.getBooleanExtra("INTENT_LAUNCH_FROM_YYB", launchFromYyb);
            String yybParamString = intent.getStringExtra("INTENT_LAUNCH_FROM_YYB_PARAM");
            if (!TextUtils.isEmpty(yybParamString))
            {
                yybParam = yybParamString;
            }
            // A launch intent's gift counts once: a later start that hands on the same intent
            // finds its extras gone.
            intent.removeExtra("INTENT_LAUNCH_FROM_YYB");
            intent.removeExtra("INTENT_LAUNCH_FROM_YYB_PARAM");
            Logger2.info("YSDK_LAUNCH_GIFT", "handleIntent isLaunchFromYYB:" + launchFromYyb);

        } catch (Exception e)
        {
            // Any failure while reading the intent, including a null intent, is only logged;
            // fields set before the failure keep their new values.
            Logger2.error("YSDK_LAUNCH_GIFT", "handleIntent isLaunchFromYYB fail");
        }
    }

    @Override
    public boolean checkTorvaTec()
    {
        Logger2.info("YSDK_LAUNCH_GIFT", "checkTorvaTec isLaunchFromYYB:" + launchFromYyb);
        return launchFromYyb;
    }

    @Override
    public void regOnTorvaTecListener(OnLaunchGiftListener listener)
    {
        // Only one listener is kept; a later registration replaces the earlier one.
        this.listener = listener;
        Logger2.info("YSDK_LAUNCH_GIFT", "regOnTorvaTecListener success :" + listener.toString());
    }

    @Override
    public void setGameUID(String uid)
    {
        gameUid = uid;
    }

    /**
     * 拉起礼包领取界面
     */
    @Override
    public void showTorvaTecView()
    {
        if (TextUtils.isEmpty(getGameUid()))
        {
            Logger2.error("YSDK_DOCTOR", "showTorvaTecView send to sdk with extraData uid is null");
        } else
        {
            Logger2.info("YSDK_LAUNCH_GIFT", "showTorvaTecView send to sdk with extraData uid:" + getGameUid());
        }
        // The flag is cleared after the feature runs, so checkTorvaTec reports false until a new
        // intent sets it again.
        FeatureManager.getInstance().performFeature("torvaTec");
        launchFromYyb = false;
    }

    @Override
    public String getGiftUrl()
    {
        // Returns the launch parameter, or "" if no intent ever supplied a non-empty one.
        return this.yybParam;
    }

    @Override
    public void setGiftData(TorvaTecData torvaTecData)
    {
        try
        {
            // Missing listener or data is logged and nothing is sent. An exception thrown by the
            // listener is caught and logged here, so it does not reach the caller.
            if (listener != null && torvaTecData != null)
            {
                Logger2.info("YSDK_LAUNCH_GIFT", "TorvaTec send to game success: onTorvaTecListener is calling ");
                listener.notifyTorvaTec(torvaTecData.giftId, torvaTecData.timestamp, torvaTecData.giftData);
                Logger2.info("YSDK_LAUNCH_GIFT", "TorvaTec send to game success: onTorvaTecListener is called ");
            } else
            {
                Logger2.error("YSDK_LAUNCH_GIFT", "TorvaTec send to game has Exception: onTorvaTecListener is Null or torvaTecData is Null");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger2.error("YSDK_LAUNCH_GIFT", "TorvaTec send to game has Exception:" + e.getMessage());
        }
    }

    @Override
    public String getGameUid()
    {
        return gameUid;
    }

}
