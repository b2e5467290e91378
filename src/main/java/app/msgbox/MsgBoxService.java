/*
 * Contract for a message-box module: show an item, show JSON, reset.
 */
package app.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;

public interface MsgBoxService
{
    void show(MsgItem item);

    void showJson(String jsonData);

    void reset();
}
