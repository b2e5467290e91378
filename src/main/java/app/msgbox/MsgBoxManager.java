/*
 * Lazily created singleton that forwards message-box calls to the module the module manager holds
 * under "msgBox", provided that module implements MsgBoxService. getService looks the module up
 * and caches it in service. showMsgBoxObj and refresh both fetch the module through getService and
 * do nothing while no such module exists, so calls made before it is registered are dropped rather
 * than queued.
 */
package app.msgbox;

import app.modules.ModuleBase;
import app.modules.ModuleManager;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;

@YSDKSupportVersion("1.3.3")
public class MsgBoxManager implements IMsgBoxApi
{
    public MsgBoxService service;

    public volatile static MsgBoxManager instance;

    public MsgBoxManager()
    {
        service = null;
    }

    public static MsgBoxManager getInstance()
    {
        // Double-checked locking: the volatile field lets this unlocked test see a fully built
        // instance, and the second test inside the lock stops two threads from each creating one.
        if (instance == null)
        {
            synchronized (MsgBoxManager.class)
            {
                if (instance == null)
                {
                    instance = new MsgBoxManager();
                }
            }
        }

        return instance;
    }


    public MsgBoxService getService()
    {
        if (service != null)
        {
            return service;
        }

        // A failed lookup is not cached, so later calls retry until a matching module appears.
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null)
        {
            ModuleBase module = manager.getModule("msgBox");
            if (module instanceof MsgBoxService)
            {
                service = (MsgBoxService) module;
            }
        }

        return service;
    }

    @Override
    public void showMsgBoxObj(MsgItem msgItem)
    {
        MsgBoxService msgBoxService = getService();
        if (msgBoxService != null)
        {
            msgBoxService.show(msgItem);
        }
    }

    @Override
    public void showMsgBoxObj(String jsonObj)
    {
        MsgBoxService msgBoxService = getService();
        if (msgBoxService != null)
        {
            msgBoxService.showJson(jsonObj);
        }
    }

    /***
     *  获取当前msg box版本号
     */
    @Override
    public String getMsgBoxVersion()
    {
        return "YSDK_MSGBOX_1";
    }

    public void refresh()
    {
        MsgBoxService mService = getService();
        if (mService != null)
            mService.reset();
    }
}
