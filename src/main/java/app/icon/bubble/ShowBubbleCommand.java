/*
 * Shows a message bubble on the floating icon, throttled so that no bubble appears within 5
 * seconds of the previous one. The inherited execute first calls shouldSkip, which requires a
 * message with an action of nonzero type and then compares the stored last-shown timestamp with
 * the current time. If it is not skipped, show hands the item to the floating icon manager,
 * records the current time for the next throttle check, and reports a show event with app, media
 * and login details.
 */
package app.icon.bubble;

import sdk.internal.shell.impl.feature.icon.window.FloatIconManager;
import app.sdk.core.internal.common.appinfo.AppInfoUtils;
import app.report.ErrorReporter;
import app.base.util.PrefsStore;
import app.user.LoginManager;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * 展示气泡命令类
 */
public class ShowBubbleCommand extends AbstractBubbleCommand {

    public MsgItem msgItem;

    public ShowBubbleCommand(MsgItem msgItem) {
        this.msgItem = msgItem;
    }

    @Override
    public boolean shouldSkip() {
        // A null item, a missing action or an action type of 0 all skip the bubble before the
        // timestamp is read.
        if (msgItem == null || msgItem.getMsgAction() == null || msgItem.getMsgAction().getActionType() == 0) {
            return true;
        }

        Object value = PrefsStore.get("key_last_show_bubble_timestamp", 0L);
        if (value instanceof Long) {
            // The default 0L lets the first bubble through; if the last one was shown at 10000 ms
            // and the time is now 13000 ms, then 3000 < 5000 and it is skipped.
            return System.currentTimeMillis() - (Long) value < 5 * 1000; // 如果两个气泡的时间间隔小于 5 秒，就不弹出气泡
        } else {
            // A stored value that is not a Long also skips.
            return true;
        }
    }

    @Override
    public void show() {
        FloatIconManager.getInstance().onMsgItemChanged(msgItem);
        // Written only after a bubble is shown, so skipped bubbles do not extend the throttle
        // window.
        PrefsStore.put("key_last_show_bubble_timestamp", System.currentTimeMillis());
        reportShow();
    }

    public final void reportShow() {
        Map<String, String> map = new HashMap<>();
        map.put("app_name", AppInfoUtils.getAppName(YsdkCore.getInstance().getContext()));
        map.put("media_type", YsdkCore.getInstance().getMediaType());
        map.put("media_version", AppInfoUtils.getVersionName(YsdkCore.getInstance().getContext()));
        map.put("media_channel", YsdkCore.getInstance().getChannel());
        map.put("log_version", YsdkCore.getInstance().getLogVersion());
        map.put("bubbleType", Integer.toString(msgItem.getMessageType()));
        UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRet();
        // Reads platform and open_id from the login result, so a null result throws here and
        // execute logs it.
        ErrorReporter.reportEvent("YSDK_Bubble_Show", 0, "bubble show", userLoginRet.platform, userLoginRet.open_id, map,
                System.currentTimeMillis(), true);
    }
}
