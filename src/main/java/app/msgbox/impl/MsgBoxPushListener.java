/*
 * Contract for the receiver that MsgBoxPresenter forwards items to and observes.
 */
package app.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

/***
 * 消息推送监听
 *
 * 用于MsgBoxPresenter接受MsgBoxController生成的MsgItem, 并push到UI层
 *
 */
public interface MsgBoxPushListener extends com.tencent.ysdk.shell.framework.j.Subject
{
    void onPush(MsgItem msgItem);
}
