/*
 * Module registered as "msgBox" that wires the scheduler, presenter and controller together when
 * the config switch allows it. The scheduler is built first and given to the presenter, and the
 * presenter becomes the controller's item listener. Items from both the server fetch and JSON
 * therefore reach the scheduler through the presenter.
 */
package app.msgbox.impl;

import sdk.base.lib.core.common.log.Logger2;
import app.modules.ModuleBase;
import app.msgbox.MsgBoxService;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.config.ConfigReader;

public class MsgBoxModule extends ModuleBase implements MsgBoxService
{
    public MsgBoxController controller;

    public MsgBoxPresenter presenter;

    public MsgBoxScheduler scheduler;

    public MsgBoxModule()
    {
        moduleName = "msgBox";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // When the switch is off the fields stay null, and show, showJson and reset do nothing.
        if (ConfigReader.getBoolean("YSDK_MSG_BOX_SWITCH", true))
        {
            scheduler = new MsgBoxScheduler();
            presenter = new MsgBoxPresenter(scheduler);
            controller = new MsgBoxController(presenter);
        } else
        {
            Logger2.warn("YSDK MSGBOX", "MsgBox is closed");
        }
    }

    /**
     * An already built item goes straight to the presenter, skipping the controller's parsing and
     * looper hops.
     */
    @Override
    public void show(MsgItem item)
    {
        //展示消息内容
        if (presenter != null)
            presenter.onMessage(item);
    }

    @Override
    public void showJson(String jsonData)
    {
        //控制器加载消息
        if (controller != null)
            controller.loadFromJson(jsonData);
    }

    @Override
    public void reset()
    {
        if (scheduler != null)
            scheduler.reset();
    }

}
