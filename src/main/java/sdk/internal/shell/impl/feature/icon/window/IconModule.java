/*
 * Drives the floating game-assistant icon: on login it requests the icon menu, applies the reply
 * to MenuConfig and shows the icon, and on logout or failed login it removes it. onCreate builds
 * two handlers on separate YsdkCore loopers and registers a login listener: createHandler (looper
 * 1) sends the menu request, and requestHandler (looper 0) shows and removes the icon. Both
 * handlers stay null when the YSDK_ICON_SWITCH config is off. The iconShown flag, shared by the
 * response callback, the remove path and onDestroy, stops a second successful response from
 * posting another show. Lifecycle calls forward to FloatIconManager only while the switch is on.
 */
package sdk.internal.shell.impl.feature.icon.window;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import sdk.base.lib.core.common.log.Logger2;
import app.modules.ModuleBase;
import sdk.internal.shell.impl.feature.icon.IconFeature;
import app.icon.menu.MenuConfig;
import app.icon.menu.MenuItem.SimpleMenuItem;
import app.icon.menu2.GetIconMenuRequest;
import app.icon.menu2.IconMenuResponse;
import app.user.LoginManager;
import sdk.internal.shell.impl.feature.report.ErrorCodes;
import sdk.internal.shell.impl.feature.report.ReportPolicy;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigReader;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingTask;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.request.RequestManager;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconModule extends ModuleBase
  implements IconFeature
{

  /**
   * Handles what 2 (show, with the picture URL in obj) and what 3 (remove); null until onCreate
   * runs with the switch on.
   */
  public Handler requestHandler = null;

  /**
   * Handles what 1, which sends the menu request; null until onCreate runs with the switch on.
   */
  public Handler createHandler = null;

  /**
   * Set true as soon as a successful response posts the show message, before the icon is actually
   * shown; cleared by removeGameAssistantAsync and onDestroy.
   */
  public boolean iconShown = false;

  /**
   * Read from YSDK_ICON_VERSION (default YSDK_2) in onCreate; stays empty if the switch was off at
   * that point.
   */
  public String iconVersion = "";

  public IconModule() {
    this.moduleName = "icon";
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
      this.iconVersion = ConfigReader.getString("YSDK_ICON_VERSION", "YSDK_2");
      Looper looper = YsdkCore.getInstance().getLooper(0);
      this.requestHandler = new RequestHandler(looper);
      Looper looper2 = YsdkCore.getInstance().getLooper(1);
      this.createHandler = new CreateHandler(looper2);
      LoginManager.addLoginListener(new LoginListener());
    } else {
      Logger2.debug("YSDK ICON", "icon is closed_init");
    }
  }

  @Override
  public void createIcon() {
    if (ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
      Logger2.info("YSDK ICON", "createGameAssistant");
      // Only posts message 1, so this returns at once and the request runs on createHandler's
      // looper.
      this.createHandler.sendEmptyMessage(1);
    } else {
      Logger2.warn("createGameAssistant icon module is closed");
    }
  }

  public final void createGameAssistantAsync() {
    ResponseListener responseListener = new ResponseListener();
    UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
    // a guest signs in with the pay token
    String payToken = ePlatform.Guest.val() == loginRet.platform ? loginRet.getPayToken() : loginRet.getAccessToken();
    // The reply arrives later at ResponseListener.onResponse; the request report below is sent as
    // soon as send returns, whatever the outcome.
    RequestManager.getInstance().send(new GetIconMenuRequest(ePlatform.getEnum(loginRet.platform), loginRet.open_id, payToken, MenuConfig.getInstance().getRequestParam(), responseListener));
    reportCreateRequest();
  }

  public final void removeGameAssistantAsync() {
    FloatIconManager.getInstance().closeAllViews();
    // Clearing the flag lets the next successful response post the show message again.
    this.iconShown = false;
    Map hashMap = new HashMap();
    hashMap.put("icon_source", String.valueOf(MenuConfig.getInstance().getMenuType()));
    IconReporter.reportClickEvent("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync", hashMap, ReportPolicy.Click, "icon");
  }

  public final void reportCreateRequest() {
    IconReporter.reportClickEvent("YSDK_Icon_Request", 0, "createGameAssistantAsync", null, ReportPolicy.Default, "icon");
  }

  @Override
  public void removeGameAssistant() {
    if (ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
      Logger2.info("YSDK ICON", "removeGameAssistant");
      // Removal goes through requestHandler, the same handler that shows the icon, so a queued
      // show and remove run in the order they were posted.
      this.requestHandler.sendEmptyMessage(3);
    } else {
      Logger2.warn("createGameAssistant icon module is closed");
    }
  }

  @Override
  public String getIconVersion() {
    if (ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
      Logger2.info("YSDK ICON", "getIconVersion");
      return this.iconVersion;
    }
    Logger2.warn("createGameAssistant icon module is closed");
    return "";
  }

  @Override
  public void onResume() {
    if (ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
      Logger2.info("YSDK ICON", "onResume");
      FloatIconManager.getInstance().onResume();
    } else {
      Logger2.warn("onResume icon module is closed");
    }
  }

  @Override
  public void onPause() {
    if (ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
      Logger2.info("YSDK ICON", "onPause");
      FloatIconManager.getInstance().onPause();
    } else {
      Logger2.warn("onPause icon module is closed");
    }
  }

  @Override
  public void onDestroy() {
    if (ConfigReader.getBoolean("YSDK_ICON_SWITCH", true)) {
      Logger2.info("YSDK ICON", "onDestroy");
      FloatIconManager.getInstance().closeAllViews();
      this.iconShown = false;
    } else {
      Logger2.warn("onDestroy icon module is closed");
    }
  }

  public class LoginListener implements app.cloud.login.LoginListener {
    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
      if (userLoginRet != null) {
        // Any non-zero ret or flag counts as failure and removes the icon only if one was shown.
        // On success only login types 0 and 1 create it, and other types change nothing. A null
        // result is ignored.
        if (userLoginRet.ret != 0 || userLoginRet.flag != 0) {
          if (IconModule.this.iconShown) {
            IconModule.this.removeGameAssistant();
          }
        } else if (userLoginRet.getLoginType() == 0 || 1 == userLoginRet.getLoginType()) {
          IconModule.this.createIcon();
        }
      }
    }
  }

  public class CreateHandler extends Handler {
    public CreateHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case 1:
          IconModule.this.createGameAssistantAsync();
          return;
        default:
          return;
      }
    }
  }

  public class RequestHandler extends Handler {
    public RequestHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case 2:
          IconModule.this.showGameAssistant(message.obj);
          return;
        case 3:
          IconModule.this.removeGameAssistantAsync();
          return;
        default:
          return;
      }
    }
  }

  public class ResponseListener implements ResponseCallback {

    @Override
    public void onResponse(Object obj) {
      // The cast throws ClassCastException for any other type; a null passes the cast and fails at
      // toString below.
      onResponse((IconMenuResponse) obj);
    }

    public void onResponse(IconMenuResponse iconMenuResponse) {
      Logger2.info("YSDK ICON", iconMenuResponse.toString());
      // Reported before the setters below run, so its tab and visibility fields read MenuConfig as
      // it was before this response, while error code and icon source come from the response
      // itself.
      IconModule.this.reportConfigResponse(iconMenuResponse);
      if (iconMenuResponse.errorCode == 0) {
        MenuConfig.getInstance().setShowTips(iconMenuResponse.parsed);
        MenuConfig.getInstance().setVisible(iconMenuResponse.iconCanBeShowed);
        MenuConfig.getInstance().setIndex(iconMenuResponse.reserved);
        MenuConfig.getInstance().setTitle(iconMenuResponse.menuMsgUrl);
        MenuConfig.getInstance().setItems(iconMenuResponse.menuItems);
        MenuConfig.getInstance().applyConfig(iconMenuResponse);
        // Runs after applyConfig, so an empty item list always ends up hidden, whatever
        // iconCanBeShowed or applyConfig set.
        if (iconMenuResponse.menuItems.size() == 0) {
          MenuConfig.getInstance().setVisible(false);
        }
        // Repeated successful responses while the icon is up only refresh MenuConfig; the show
        // message and state callback go out once until iconShown is cleared.
        if (!IconModule.this.iconShown) {
          IconModule.this.sendShowMessage(iconMenuResponse.yybPicUrl);
          IconModule.this.onIconStateChanged(1);
          IconModule.this.iconShown = true;
        }
        return;
      }
      // A non-zero errorCode leaves MenuConfig, iconShown and the icon untouched.
      Logger2.info("YSDK ICON", "load icon get bad response, don't show icon");
    }
  }

  @Override
  public void showIconBubble(MsgItem msgItem) {
    Logger2.info(ExposureTracker.TAG, "showIconBubble");
    FloatIconManager.getInstance().onMsgItemChanged(msgItem);
  }

  public void onIconStateChanged(int state) {
  }

  @Override
  public void onRedPointChanged(String id, boolean show) {
    Log.d(ExposureTracker.TAG, "Icon notifyStateChange need Show RedPoint:" + show);
    // Every change leads to the same notifyStateChange call, whichever id or flag was passed.
    FloatIconManager.getInstance().notifyStateChange();
  }

  public final void reportConfigResponse(IconMenuResponse iconMenuResponse) {
    Map hashMap = new HashMap();
    if (iconMenuResponse == null) {
      hashMap.put("error_code", String.valueOf(ErrorCodes.ErrorCode.ICON_CONFIG_RESPONSE_NULL.getCode()));
    } else {
      List tabs = MenuConfig.getInstance().getItems();
      // is_tab_valid is 1 only when the item list is non-null and non-empty; null and empty both
      // give 0.
      hashMap.put("is_tab_valid", !(tabs == null ? true : tabs.isEmpty()) ? "1" : "0");
      hashMap.put("icon_can_be_showed", MenuConfig.getInstance().isVisible() ? "1" : "0");
      hashMap.put("request_status", String.valueOf(0));
      hashMap.put("error_code", String.valueOf(iconMenuResponse.errorCode));
      hashMap.put("icon_source", String.valueOf(iconMenuResponse.getIconPicSource()));
      hashMap.put("tab_status", SimpleMenuItem.toJson(iconMenuResponse.menuItems));
    }
    IconReporter.reportClickEvent("YSDK_Icon_Request_Receive", 0, "reportGetMenuResponse", hashMap, ReportPolicy.Default, "icon");
  }

  /**
   * A non-String picUrl, including null, shows the icon with an empty URL. Exceptions thrown while
   * building or posting the task are logged, not rethrown.
   */
  public final void showGameAssistant(Object picUrl) {
    String url;
    Logger2.info("YSDK ICON", "showGameAssistantAsync " + (picUrl == null));
    try {
      if (picUrl instanceof String) {
        url = (String) picUrl;
      } else {
        url = "";
      }
      final String iconUrl = url;
      // Showing is wrapped in a FloatingTask and queued on FloatingWindowManager;
      // FloatIconManager.showIcon runs when the manager executes the task, not when this method
      // returns.
      FloatingTask task = new FloatingTask(1) {
        @Override
        public void execute() {
          FloatIconManager.getInstance().showIcon(iconUrl);
        }
      };
      FloatingWindowManager.getInstance().addTask(task);
    } catch (Exception e) {
      Logger2.error("YSDK ICON", e);
    }
  }

  public final void sendShowMessage(String picUrl) {
    Logger2.info("YSDK ICON", "showGameAssistant");
    // The URL rides in obj; requestHandler case 2 passes it to showGameAssistant, which turns a
    // null URL into an empty string.
    Message message = new Message();
    message.what = 2;
    message.obj = picUrl;
    this.requestHandler.sendMessage(message);
  }
}
