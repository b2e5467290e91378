/*
 * Fetches message items from the server after login and hands them, along with items parsed from
 * caller JSON, to a MsgItemListener. The work is split across two loopers. A qualifying login
 * posts message 1 to workHandler (looper 1) three seconds later; that step reads the per-user
 * cache, drops expired items and sends a request. The response callback stores the new items and
 * posts message 2 to uiHandler (looper 0), which merges them into the cache, notifies the listener
 * and writes the cache back. JSON from loadFromJson is parsed on the calling thread, kept in a
 * single pending slot and delivered on uiHandler by message 3.
 */
package app.msgbox.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.core.CoreManager;
import sdk.base.lib.core.common.log.Logger2;
import app.msgbox.impl.net.LoginRequest;
import app.msgbox.impl.net.LoginResponse;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import sdk.internal.shell.impl.feature.report.ErrorCodes.ErrorCode;
import app.cloud.login.LoginListener;
import app.user.LoginManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.RequestManager;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.pay.PayResultReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBoxController
{
    /**
     * Bound to looper 0; UiHandler runs the steps that call the listener (messages 2 and 3).
     */
    public Handler uiHandler;
    /**
     * Bound to looper 1; WorkHandler runs the server request (message 1).
     */
    public Handler workHandler;

    public MsgItemListener listener;

    public LoginMsgLoader loader;

    public JsonDataSource dataSource;

    public MsgBoxController(MsgItemListener listener)
    {
        uiHandler = null;
        workHandler = null;
        this.listener = listener;
        uiHandler = new UiHandler(YsdkCore.getInstance().getLooper(0));
        workHandler = new WorkHandler(YsdkCore.getInstance().getLooper(1));

        // Creating the loader registers it with LoginManager for login notifications.
        loader = new LoginMsgLoader();

        dataSource = new JsonDataSource();

        new PayResultReceiver(this);
    }

    /**
     * Malformed JSON is logged and swallowed, so the caller gets no error and nothing is shown. A
     * valid string replaces any item still waiting in the pending slot.
     */
    public void loadFromJson(String json)
    {
        try
        {
            dataSource.parseAndStore(json);
        } catch (JSONException e)
        {
            e.printStackTrace();
            Logger2.log("MsgBox Data Source get Bad Json String");
        }
    }

    /**
     * Every field falls back to an empty string or zero when its key is absent or jsonObj is null,
     * so a null object yields an item of all defaults instead of an exception. Example:
     * {"title":"Hi","show_frequency":2} gives title "Hi", showFrequency 2, messageId "" and
     * endTime 0.
     */
    public MsgItem parseItem(JSONObject jsonObj)
    {
        MsgItem item = new MsgItem();

        item.setBgPicUrl(optString(jsonObj, "bg_pic_url", ""));
        item.setH5Url(optString(jsonObj, "h5_url", ""));
        item.setMessageId(optString(jsonObj, "message_id", ""));
        item.setMessageType(optInt(jsonObj, "message_type", 0));
        item.setPushButtonText(optString(jsonObj, "push_button_text", ""));
        item.setPushButtonUrl(optString(jsonObj, "push_button_url", ""));
        item.setShowDelaySec(optInt(jsonObj, "show_delay_sec", 0));
        item.setShowFrequency(optInt(jsonObj, "show_frequency", 0));
        item.setEndTime(optLong(jsonObj, "end_time", 0));
        item.setShowType(optInt(jsonObj, "show_type", 0));
        item.setText(optString(jsonObj, "text", ""));
        item.setTitle(optString(jsonObj, "title", ""));
        item.setBussinessId(optString(jsonObj, "bussiness_id", ""));

        return item;
    }

    /**
     * def is returned only when the key is missing. A present key whose value cannot be converted
     * is read by JSONObject's optString, which applies its own fallback, not def.
     */
    public String optString(JSONObject jsonObj, String key, String def)
    {
        if (null == jsonObj)
            return def;
        if (!jsonObj.has(key))
            return def;
        return jsonObj.optString(key);
    }

    /**
     * Same missing-key rule as optString; a present but non-numeric value gets JSONObject's own
     * fallback, not def.
     */
    public int optInt(JSONObject jsonObj, String key, int def)
    {
        if (null == jsonObj)
            return def;
        if (!jsonObj.has(key))
            return def;

        return jsonObj.optInt(key);
    }

    /**
     * end_time is read as a long; requestMessages compares it with the current time in seconds.
     */
    public long optLong(JSONObject jsonObj, String key, long def)
    {
        if (null == jsonObj)
            return def;
        if (!jsonObj.has(key))
            return def;

        return jsonObj.optLong(key);
    }

    public class UiHandler extends Handler
    {
        public UiHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            switch (what)
            {
                // Posted by the response callback only after pendingItems has been set from a ret
                // 0 response; other message codes fall through and are ignored.
                case 2:
                    loader.showPendingMessages();

                    return;
                case 3: //等待显示皮面
                    // Posted by parseAndStore right after it fills the pending slot.
                    dataSource.dispatchPending();
                    return;

            }
        }
    }

    public class WorkHandler extends Handler
    {
        public WorkHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            switch (what)
            {
                case 1:// 开始请求数据
                    // Runs on looper 1 three seconds after a qualifying login notification.
                    loader.requestMessages();

                    return;

            }
        }
    }


    /**
     * 登录成功加载数据。
     */
    public class LoginMsgLoader implements LoginListener
    {
        /**
         * open_id of the last login that triggered a request; logging in again with the same id
         * does not fetch again.
         */
        public String lastOpenId = null;

        /**
         * Per-user cache keyed by message id, loaded in requestMessages and written back in
         * showPendingMessages; each item's showFrequency there holds its remaining show count.
         */
        public HashMap cachedItems;
        public HashMap pendingItems; //向服务端拉取的Item

        public LoginMsgLoader()
        {
            LoginManager.addLoginListener(this);
        }

        @Override
        public void OnLoginNotify(UserLoginRet loginRet)
        {
            if (loginRet == null)
                return;

            // Only a successful login (ret 0 and flag 0) of login type 0 or 1 can schedule a
            // request. Type 7 and other types do nothing, and a failed login only logs.
            if (loginRet.ret == 0 && loginRet.flag == 0)
            {
                if (loginRet.getLoginType() == 0 || 1 == loginRet.getLoginType())
                {
                    // lastOpenId is updated only when a request is scheduled, so switching
                    // accounts triggers a new fetch while a repeat login of the same account does
                    // not.
                    if (lastOpenId == null || !loginRet.open_id.equals(lastOpenId))
                    {
                        workHandler.sendEmptyMessageDelayed(1, 3000); //先发送申请
                        lastOpenId = loginRet.open_id;
                    }
                } else if (loginRet.getLoginType() == 7)
                {

                }
            } else
            {
                Logger2.error("YSDK MSGBOX", "MsgBox login Fail");
            }
        }

        public void requestMessages()
        {

            // The login result is read again when this runs, three seconds after the notification,
            // so the account logged in at that moment is used.
            UserLoginRet lr = LoginManager.getInstance().getLoginRet();

            //从存储中读取消息
            cachedItems = (HashMap) MsgBoxStorage.read("YSDK MSGBOX" + lr.open_id);

            StringBuilder sb = new StringBuilder();

            if (cachedItems == null)
            {
                cachedItems = new HashMap();
            }

            //若消息已经过期，清除掉
            Iterator<Map.Entry<String, MsgItem>> entries = cachedItems.entrySet().iterator();

            // Expired items are removed through the iterator so that the map is not modified
            // behind it. Example: unexpired ids A and B, each with count 0, build "A_B_".
            while (entries.hasNext())
            {

                Map.Entry<String, MsgItem> entry = entries.next();
                MsgItem item = entry.getValue();
                // end_time is in seconds, so the clock is divided by 1000. An item with end_time 0
                // (missing key) counts as expired and is dropped.
                if (item.getEndTime() > System.currentTimeMillis() / 1000L)
                {
                    //拼进消息ID
                    if (item.getShowFrequency() <= 0)
                    {
                        sb.append(item.getMessageId()).append("_");
                    }
                } else
                {
                    //消息已经过期，删除本地缓存
                    entries.remove();
                }
            }

            // Drops the trailing separator, so "A_B_" becomes "A_B"; an empty builder stays empty.
            if (sb.toString().endsWith("_"))
                sb.deleteCharAt(sb.lastIndexOf("_"));

            String token;

            // Guest logins send the pay token; every other platform sends the access token.
            if (ePlatform.Guest.val() == lr.platform)
            {
                token = lr.getPayToken();
            } else
            {
                token = lr.getAccessToken();
            }

            //请求服务端拉取消息
            LoginRequest request = new LoginRequest(LoginRequest.RequestType.login,
                    ePlatform.getEnum(lr.platform), lr.open_id, token, sb.toString(), new ResponseCallback<LoginResponse>() {
                @Override
                public void onResponse(LoginResponse response)
                {
                    // On ret 0 the new items replace pendingItems and message 2 asks looper 0 to
                    // show them. A non-zero ret leaves pendingItems unchanged and shows nothing,
                    // and both report calls below run either way.
                    if (response.ret == 0)
                    {
                        pendingItems = response.msgItems;

                        // Pay is only switched off here; a valid response leaves the pay setting
                        // as it was.
                        if (!response.valid)
                        {
                            CoreManager.getInstance().getPayModule().setPayEnabled(response.valid, response.info);
                        }

                        uiHandler.sendEmptyMessage(2);
                    } else
                    {
                        Logger2.warn("YSDK MSGBOX", "get bad response");
                    }
                    reportPushResponse(response); //上报收到的消息存储
                    reportRequestResult(response); //上报请求结果
                }
            });

            RequestManager.getInstance().send(request);
            reportRequestStart();

        }


        //拿到新的消息之后进行展示
        public void showPendingMessages()
        {

            // Each fetched item takes the remaining count of the cached item with the same key
            // when there is one, otherwise its own show_frequency. It is stored with that count
            // minus one before the listener receives it. Example: cached count 2 with fetched
            // count 5 stores 1; a new item with count 3 stores 2.
            Iterator iter = pendingItems.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                MsgItem item = (MsgItem) entry.getValue();
                int frequency;
                if (cachedItems.containsKey(key))
                {
                    MsgItem old = (MsgItem) cachedItems.get(key);
                    frequency = old.getShowFrequency();
                } else
                {
                    frequency = item.getShowFrequency();
                }

                item.setShowFrequency(frequency - 1);
                cachedItems.put(key, item);
                listener.onMessage(item);
            }

            // The cache is saved under the account logged in at this moment, using the same key
            // that requestMessages reads.
            UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
            MsgBoxStorage.write("YSDK MSGBOX" + loginRet.open_id, cachedItems);
        }


        /**
         * A null response yields request_status -1 and error_code holding the MSGBOX_RESPONSE_NULL
         * code. Otherwise it yields request_status 0, error_code set to the response ret, and
         * MsgBox_Request set to the printed item map.
         */
        public void reportRequestResult(LoginResponse response)
        {
            String resultKey = "error_code";
            String errMsg;

            Map map = new HashMap();

            if (response == null)
            {
                map.put("request_status", String.valueOf(-1));

                errMsg = String.valueOf(ErrorCode.MSGBOX_RESPONSE_NULL.getCode());
            } else
            {
                map.put("request_status", String.valueOf(0));
                map.put("error_code", String.valueOf(response.ret));

                errMsg = MsgItem.printMsgItemMap(response.msgItems);
                resultKey = "MsgBox_Request";
            }
            map.put(resultKey, errMsg);

            UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();

            ErrorReporter.reportEvent("YSDK_MsgBox_Request_Receive", loginRet.ret, "", loginRet.platform, loginRet.open_id, map, System.currentTimeMillis(), true, ReportPolicy.Default, "");
        }


        //请求开始
        public void reportRequestStart()
        {
            // Sent with an empty extras map; the current login result supplies ret, platform and
            // open id.
            Map map = new HashMap();

            UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();

            ErrorReporter.reportEvent("YSDK_MsgBox_Request", loginRet.ret, "", loginRet.platform, loginRet.open_id, map, System.currentTimeMillis(), true, ReportPolicy.Default, "");

        }

        public void reportPushResponse(LoginResponse response)
        {
            // The raw response JSON is reported under msg_push_json.
            String responseJson = response.getJson();

            Map map = new HashMap();
            map.put("msg_push_json", responseJson);

            UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();

            ErrorReporter.reportEvent("YSDK_MSG_PUSH_RESPONSE", loginRet.ret, "", loginRet.platform, loginRet.open_id, map, System.currentTimeMillis(), true, ReportPolicy.Default, "");

        }

    }

    /**
     * 从含有Json格式字符串中取出数据。
     */
    public class JsonDataSource
    {

        /**
         * A single slot: a second parseAndStore before message 3 is handled overwrites the first
         * item, so only the latest is delivered.
         */
        public MsgItem pendingItem;

        public void parseAndStore(String jsonDataString) throws JSONException
        {
            JSONObject jsonMsg = new JSONObject(jsonDataString);
            pendingItem = parseItem(jsonMsg);

            uiHandler.sendEmptyMessage(3);
        }

        public void dispatchPending()
        {
            // Cleared after delivery, so the surplus message 3 from an overwrite finds null and
            // does nothing.
            if (pendingItem != null)
            {
                listener.onMessage(pendingItem);
                pendingItem = null;
            }
        }

    }

    /**
     * Receives every item to be shown, from the server fetch and from JSON; the module passes a
     * MsgBoxPresenter here.
     */
    public interface MsgItemListener
    {
        void onMessage(MsgItem msgItem);
    }

}
