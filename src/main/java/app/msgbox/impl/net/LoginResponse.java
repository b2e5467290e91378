/*
 * Parses the message fetch reply: base fields first, then the raw text, the pay switch, the
 * optional info message and the message list.
 */
package app.msgbox.impl.net;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.request.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The messages the backend returns, keyed by message id, and its pay switch: valid false turns
 * pay off, with info as the message shown when pay is tried.
 */
public class LoginResponse extends BaseResponse
{
    public HashMap<String, MsgItem> msgItems = new HashMap<String, MsgItem>();
    /**
     * Stays true when the reply has no valid key.
     */
    public boolean valid = true;
    public MsgItem info;
    public String json = "";

    @Override
    public void parseBody(JsonResponse body)
    {
        parseBase(body);
        // Keeps the whole reply as text, which getJson hands back.
        json = body.toString();
        valid = body.optBoolean("valid", true);
        JSONObject infoJson = body.optJSONObject("info");
        if (infoJson != null)
        {
            // info stays null when the reply has no info object.
            info = parseItem(infoJson);
        }
        JSONArray messages = body.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++)
        {
            MsgItem item = parseItem(messages.optJSONObject(i));
            // Keyed by message id, so a later entry with the same id replaces an earlier one, and
            // entries without an id share the empty-string key.
            msgItems.put(item.getMessageId(), item);
        }
    }

    public String getJson()
    {
        return json;
    }

    /**
     * Every field has a default, an empty string or 0, so a sparse object still yields an item
     * with all fields set; an absent show_frequency or show_delay_sec becomes 0.
     */
    public static MsgItem parseItem(JSONObject json)
    {
        MsgItem item = new MsgItem();
        item.setBgPicUrl(json.optString("bg_pic_url", ""));
        item.setH5Url(json.optString("h5_url", ""));
        item.setMessageId(json.optString("message_id", ""));
        item.setMessageType(json.optInt("message_type", 0));
        item.setPushButtonText(json.optString("push_button_text", ""));
        item.setPushButtonUrl(json.optString("push_button_url", ""));
        item.setShowDelaySec(json.optInt("show_delay_sec", 0));
        item.setShowFrequency(json.optInt("show_frequency", 0));
        item.setEndTime(json.optLong("end_time", 0));
        item.setShowType(json.optInt("show_type", 0));
        item.setText(json.optString("text", ""));
        item.setTitle(json.optString("title", ""));
        item.setBussinessId(json.optString("bussiness_id", ""));
        return item;
    }
}
