/*
 * Serializable bean for one message-box item. Its plain getters and setters cover strings that
 * start empty and numbers that start at zero, and it adds a derived push-button action and two
 * string dumps. getMsgAction builds a new MsgAction from the current button text and URL on every
 * call, so a setter change shows up in the next call's result.
 */
package com.tencent.ysdk.module.msgbox;

import java.io.Serializable;
import java.util.Map;

/**
 * One message-box item as the backend sends it; its push button is the item's action.
 */
public class MsgItem implements Serializable {
    /**
     * Set explicitly, so deserialization does not depend on a class fingerprint computed from the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String bgPicUrl = "";
    private String h5Url = "";
    private String messageId = "";
    private int messageType;
    private String pushButtonText = "";
    private String pushButtonUrl = "";
    private int showDelaySec;
    private int showFrequency;
    private long endTime;
    private int showType;
    private String text = "";
    private String title = "";
    private String bussinessId = "";

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getPushButtonText() {
        return pushButtonText;
    }

    public void setPushButtonText(String pushButtonText) {
        this.pushButtonText = pushButtonText;
    }

    public String getPushButtonUrl() {
        return pushButtonUrl;
    }

    /**
     * A null can be stored here. getMsgAction then treats it the same as an empty URL.
     */
    public void setPushButtonUrl(String pushButtonUrl) {
        this.pushButtonUrl = pushButtonUrl;
    }

    public int getShowDelaySec() {
        return showDelaySec;
    }

    public void setShowDelaySec(int showDelaySec) {
        this.showDelaySec = showDelaySec;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    /** The push button: its text, and action type 1 (open its URL) or 0 (no action). */
    public MsgAction getMsgAction() {
        // Example: with a null or "" URL the result is (text, 0, url). With "x" it is (text, 1,
        // "x"). The text is passed on as it is, even when empty.
        return new MsgAction(pushButtonText, pushButtonUrl == null || pushButtonUrl.length() == 0 ? 0 : 1, pushButtonUrl);
    }

    /**
     * Writes one "key: value" line per entry, in the map's iteration order, each ending with a
     * newline. A null map gives "null" and an empty map gives an empty string.
     */
    public static String printMsgItemMap(Map<?, ?> items) {
        if (items == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : items.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Only seven fields appear here. The two page URLs, button text and URL, delay and
        // business id are left out.
        return "MsgItem{messageId='" + messageId + "', messageType=" + messageType + ", showType=" + showType
                + ", title='" + title + "', text='" + text + "', showFrequency=" + showFrequency + ", endTime=" + endTime + '}';
    }

    /**
     * Immutable push-button value: the constructor sets three final fields, and the class has
     * getters only.
     */
    public static class MsgAction implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String text;
        /**
         * getMsgAction sets 0 for no URL and 1 for a non-empty URL, but the constructor accepts
         * any value passed in directly.
         */
        private final int actionType;
        private final String url;

        public MsgAction(String text, int actionType, String url) {
            this.text = text;
            this.actionType = actionType;
            this.url = url;
        }

        public String getText() {
            return text;
        }

        public int getActionType() {
            return actionType;
        }

        public String getUrl() {
            return url;
        }
    }
}
