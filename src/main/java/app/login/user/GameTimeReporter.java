/*
 * Repeating task that reports how long the game has run since the reporter was created. Each run
 * measures elapsed seconds from startTime, picks a new report level from that, and sends a
 * "YSDK_Game_GameTime" event tagged with the current login's platform and open id.
 */
package app.login.user;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

import app.user.LoginManager;
import app.report.ErrorReporter;
import sdk.base.lib.core.common.log.Logger2;

public class GameTimeReporter extends com.tencent.ysdk.shell.framework.m.RepeatingTask {
    /**
     * Seconds elapsed at the latest execute(); 0 until the first run.
     */
    public long duration = 0;
    /**
     * Unix time in seconds, captured once when the object is built.
     */
    public long startTime = System.currentTimeMillis() / 1000;
    public int reportLevel = 1;

    public GameTimeReporter() {
        super("YSDKDuration");
    }

    /**
     * Returns the level set by the latest execute(): 1 before the first run and under ten minutes,
     * 5 after.
     */
    @Override
    public int getIntervalMinutes() {
        return reportLevel;
    }

    @Override
    public int getDelayMinutes() {
        return 1;
    }

    @Override
    public void execute() {
        long endTime = System.currentTimeMillis() / 1000;
        duration = endTime - startTime;
        // Ten minutes in seconds. For example, 700 elapsed seconds is not below 600, so
        // reportLevel becomes 5.
        if (duration < 10 * 60) {
            reportLevel = 1;
        } else {
            reportLevel = 5;
        }

        Logger2.i("YSDKDuration", "Game time Duration :" + duration);
        HashMap<String, String> elem = new HashMap<>();
        elem.put("gameType", String.valueOf(5));
        elem.put("gameTime", String.valueOf(duration));
        elem.put("localTime", String.valueOf(startTime));
        // The login result is dereferenced without a null check, so a login result must exist
        // before the task runs.
        UserLoginRet ret = LoginManager.getInstance().getLoginRet();
        ErrorReporter.reportEvent("YSDK_Game_GameTime",
                0, "",
                ret.platform, ret.open_id, elem, System.currentTimeMillis(), false);
    }

}
