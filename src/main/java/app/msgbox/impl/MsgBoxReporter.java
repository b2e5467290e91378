/*
 * Static helpers that send message-box report events through ErrorReporter. Every path ends in
 * report, which adds the message-box version under msg_version to the extras map. The other
 * helpers take platform and open id from the current login result via reportWithUser, and the
 * MsgBar helpers set msg_id, business_id and a report_element of "msg" or "page".
 */
package app.msgbox.impl;

import app.msgbox.MsgBoxManager;
import app.report.ErrorReporter;
import app.user.LoginManager;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class MsgBoxReporter
{
    /***
     *  上报信息
     * @param eventId     事件id
     * @param resultCode  返回结果值
     * @param errorMsg    上报信息
     * @param platform    平台
     * @param openId      用户openId
     * @param mapValue    其他信息
     */
    public static void report(String eventId, int resultCode, String errorMsg, int platform, String openId, Map mapValue)
    {
        // A null map is replaced so that msg_version can still be added; a caller's map is
        // modified in place.
        if (mapValue == null)
        {
            mapValue = new HashMap();
        }
        mapValue.put("msg_version", MsgBoxManager.getInstance().getMsgBoxVersion());

        ErrorReporter.reportEvent(eventId, resultCode, errorMsg,
                platform,
                openId, mapValue, System.currentTimeMillis(), true);
    }

    public static void reportMsgPush(String eventId, int errCode, String errMsg, String pushId, String h5Url)
    {
        // Each value is stored under two keys: pushId and msg_id, loadH5 and msg_url.
        Map<String, String> vm = new HashMap<String, String>();

        vm.put("pushId", pushId);
        vm.put("loadH5", h5Url);

        vm.put("msg_id", pushId);
        vm.put("msg_url", h5Url);

        reportWithUser(eventId, errCode, errMsg, vm);
    }

    /**
     * 此处使用默认user信息
     */
    public static void reportWithUser(String eventId, int resultCode, String errMsg, Map mapValue)
    {
        // The login result is read at report time, so events carry whichever account is logged in
        // when they are sent.
        UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
        report(eventId, resultCode, errMsg, loginRet.platform, loginRet.open_id, mapValue);
    }

    /**
     * MsgBar 页面跳转离开
     */
    public static void reportClickToJump(String msgId, String bid)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg_id", msgId);
        map.put("business_id", bid);
        map.put("report_element", "msg");

        MsgBoxReporter.reportWithUser("YSDK_MsgBar_ClickToJump", 0, "MsgBarClickToJump", map);
    }

    /**
     * MsgBar 点击退出
     */
    public static void reportClickToExit(String msgId, String bid, int clickType)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg_id", msgId);
        map.put("business_id", bid);
        map.put("click_type", String.valueOf(clickType));
        map.put("report_element", "msg");

        MsgBoxReporter.reportWithUser("YSDK_MsgBar_ClickToExit", 0, "MsgBarClickToExit", map);
    }

    /**
     * 进入
     */
    public static void reportPageIn(String msgId, String bid)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg_id", msgId);
        map.put("business_id", bid);
        map.put("report_element", "page");

        MsgBoxReporter.reportWithUser("YSDK_MsgBar_PageIn", 0, "MsgBarPageIn", map);

    }

    public static void reportPageOut(String msgId, String bid, int duration)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg_id", msgId);
        map.put("business_id", bid);
        map.put("stay_duration", String.valueOf(duration));
        map.put("report_element", "page");

        MsgBoxReporter.reportWithUser("YSDK_MsgBar_PageOut", 0, "MsgBarPageOut", map);

    }
}
