/*
 * Shows a message box from a MsgItem or JSON text, and reports its version.
 */
package com.tencent.ysdk.module.msgbox;

public interface IMsgBoxApi {
    void showMsgBoxObj(MsgItem msgItem);

    void showMsgBoxObj(String jsonObj);

    String getMsgBoxVersion();
}
