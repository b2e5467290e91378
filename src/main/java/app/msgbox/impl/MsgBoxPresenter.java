/*
 * Passes each item it receives as a MsgItemListener on to the push listener given at construction,
 * which it also registers with as an observer; update does nothing.
 */
package app.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

public class MsgBoxPresenter implements MsgBoxController.MsgItemListener, MsgBoxListener
{

    public MsgBoxPushListener pushListener;

    public MsgBoxPresenter(MsgBoxPushListener listener)
    {
        pushListener = listener;
        listener.addObserver(this);
    }

    @Override
    public void onMessage(MsgItem msgItem)
    {
        pushListener.onPush(msgItem);
    }

    @Override
    public void update()
    {

    }
}
