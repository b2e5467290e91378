/*
 * Builds and drives a floating side-menu panel whose tabs open pages in an embedded browser. The
 * constructor reads orientation, inflates the matching layout, wires click listeners and sizes the
 * portrait layout. initialize() themes the views and loads backgrounds once per static flag, and
 * may queue an idle-time preload of the first tab's URL. refresh() loads the avatar and nickname
 * and rebuilds the tab row from MenuConfig. A tab click swaps the highlight, loads that tab's URL
 * and reports it. The close button and image, the empty area, the back key, the browser's close
 * callback and a swipe (when registered as a touch listener) all hide the panel through
 * FloatIconManager. Hiding also reports how long the current tab was shown; the animated back-key
 * and swipe path skips the close and dwell reports. Fields such as tabs, tabViews, currentIndex,
 * lastIndex, currentTabName and tabShowStartTime are shared state across these paths.
 */
package app.icon.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.base.common.OrientationUtil;
import sdk.base.lib.core.common.log.Logger2;
import app.base.util.StringUtils;
import sdk.plugin.impl.core.base.http.UrlUtil;
import app.executor.BackgroundExecutor;
import app.sdk.core.internal.common.display.DensityUtils;
import app.res.ResourceIdUtil;
import app.icon.IconVersionManager;
import sdk.internal.shell.impl.feature.icon.window.ExposureTracker;
import sdk.internal.shell.impl.feature.icon.window.FloatIconManager;
import sdk.internal.shell.impl.feature.icon.window.IconReporter;
import app.floaticon.anim.BubbleReporter;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportField;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import app.user.LoginManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.AvatarCache;
import com.tencent.ysdk.shell.framework.ChannelManager;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.RoundCornerImageView;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;
import com.tencent.ysdk.shell.framework.web.browser.BrowserFactory;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FloatMenuView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Dark and light background colors that applyTheme gives the sidebar, the spacer view and the
     * web view.
     */
    @ColorInt
    public static final int LIGHT_BACKGROUND_COLOR = Color.parseColor("#F5F6F9");

    @ColorInt
    public static final int DARK_BACKGROUND_COLOR = Color.parseColor("#202127");

    /**
     * Nickname text colors for light and dark mode; the leading byte of each "#AARRGGBB" string is
     * a partial alpha, so the text is translucent.
     */
    @ColorInt
    public static final int LIGHT_MODE_TEXT_COLOR = Color.parseColor("#A6000000");

    @ColorInt
    public static final int DARK_MODE_TEXT_COLOR = Color.parseColor("#A6FFFFFF");

    /**
     * Index of the tab to highlight on the next buildTabs; setSelectedIndex sets it, and
     * clampSelectedIndex resets it to 0 when it falls outside the item list.
     */
    public int selectedIndex = 0;

    /**
     * Extra child inserted first in this layout with zero width and GONE visibility; adjustSpacer
     * later gives it a width in landscape or a height in portrait.
     */
    public View spacerView;

    public RelativeLayout sidebar;

    public RelativeLayout sidebarBackground;

    /**
     * Raw list of MenuItem objects read from MenuConfig; preloadTabUrl and buildTabs reload it and
     * destroy sets it to null.
     */
    public List tabs;

    /**
     * MenuItemView objects kept at the same indices as tabs, so updateTabViews and clearTabBadge
     * can find an item's view by its index.
     */
    public List tabViews;

    public int currentIndex = 0;

    /**
     * Index of the previously highlighted tab; -1 means none, so updateTabViews has nothing to
     * un-highlight.
     */
    public int lastIndex = -1;

    /**
     * Name of the tab being timed for the dwell report; reportTabShow sends nothing while it is
     * empty.
     */
    public String currentTabName = "";

    /**
     * Start of the current tab's display in milliseconds since the epoch; reportTabShow subtracts
     * it from the current time.
     */
    public long tabShowStartTime = 0;

    /**
     * True when buildTabs opened the panel on the first tab; it is sent with every dwell report.
     */
    public boolean needShowFirstIcon = false;

    /**
     * URL of the selected tab with its query parameters appended; animateSidebar reloads it and
     * reportTabShow sends it as loadH5.
     */
    public String currentUrl = "";

    public ImageView closeImage;

    /**
     * True while the hide animation runs; the back key and the swipe handler do not start another
     * hide while it is set.
     */
    public boolean isAnimating;

    /**
     * 跟踪手指的活动, 用于获悉手势
     */
    public int touchX;

    /**
     * Press position in view coordinates, recorded on ACTION_DOWN and compared on ACTION_UP with
     * touchX and the tab bar rectangle.
     */
    public int touchDownX;

    /**
     * Horizontal velocity in pixels per second from the last ACTION_MOVE; negative values mean
     * leftward motion, and ACTION_DOWN resets it to 0.
     */
    public float velocityX;

    public int touchDownY;

    /**
     * Obtained lazily by trackVelocity and recycled and set to null on every ACTION_UP.
     */
    public VelocityTracker velocityTracker;

    public Context context;

    /**
     * Static, so the flag is shared by all instances: initialize does its work once until destroy
     * clears the flag.
     */
    public static boolean initialized;

    public ImageView bafuImage;

    public LinearLayout emptyArea;

    public RelativeLayout floatWindowLayout;

    public boolean isLandscape;

    public LinearLayout tabContainer;

    public RoundCornerImageView messageIcon;

    public TextView nickNameView;

    public FloatWindowWebView webView;

    public volatile boolean loading;

    public BrowserController browserController;

    public Button closeButton;

    /**
     * Starts true and is replaced by MenuConfig's value in initialize; it picks the theme colors
     * and is sent as isDarkMode=1 or 0 on every loaded URL.
     */
    public boolean darkMode = true;

    /**
     * Set once buildTabs highlights a tab; the pending idle preload checks it and skips loading,
     * and destroy resets it.
     */
    public boolean tabSelected = false;

    /**
     * Inflates the landscape or portrait layout into this view, so initState must already have set
     * isLandscape. It then finds children by resource name. refreshCloseIcon needs closeImage, and
     * setupBrowser needs webView, which is why both come after the lookups.
     */
    public final void initViews(final Context context) {
        LayoutInflater layoutInflater;
        if (isLandscape) {
            layoutInflater = LayoutInflater.from(context);
            layoutInflater.inflate(ResourceIdUtil.getLayoutId("com_tencent_ysdk_icon_float_menu_view_landscape"), this);
        } else {
            layoutInflater = LayoutInflater.from(context);
            layoutInflater.inflate(ResourceIdUtil.getLayoutId("com_tencent_ysdk_icon_float_menu_view_portrait"), this);
        }
        floatWindowLayout = this
                .findViewById(ResourceIdUtil.getId("com_tencent_ysdk_icon_floatwindow"));

        messageIcon = findViewById(
                ResourceIdUtil.getId("com_tencent_ysdk_icon_xiaoxi_icon"));
        nickNameView = findViewById(
                ResourceIdUtil.getId("com_tencent_ysdk_float_window_nick_name"));
        sidebar = findViewById(
                ResourceIdUtil.getId("com_tencent_ysdk_icon_sidebar"));

        sidebarBackground = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_float_window_sidebar_background"));

        webView = findViewById(
                ResourceIdUtil.getId("com_tencent_ysdk_icon_web_browser_view"));

        closeImage = findViewById(
                ResourceIdUtil.getId("com_tencent_ysdk_floating_window_close"));

        refreshCloseIcon();
        setupBrowser(webView);
        bafuImage = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_float_window_bafu_image"));
        emptyArea = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_float_window_empty_area"));

        spacerView = new View(context);
        LayoutParams spacerParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        spacerView.setLayoutParams(spacerParams);
        spacerView.setVisibility(GONE);
        // Adding at index 0 makes the spacer the first child, drawn beneath the inflated layout.
        this.addView(spacerView, 0);
    }

    /**
     * Any orientation other than portrait counts as landscape here, based on the activity YsdkCore
     * holds.
     */
    public final void initState(Context context) {
        this.context = context;
        isLandscape = isLandscapeMode(YsdkCore.getInstance().getActivity());
        YsdkCore.getInstance().prepare();
    }

    /**
     * 构造器中完成基础 UI
     */
    public FloatMenuView(Context context) {
        // The order matters: state chooses the layout, views must exist before listeners are
        // attached, and setupLayout reads the sidebar and web view found by initViews.
        super(context);
        initState(context);
        initViews(context);
        setClickListeners();

        setupLayout(YsdkCore.getInstance().getActivity(), isLandscape);
    }

    /**
     * Reloads the avatar and nickname, then rebuilds every tab view and recreates the browser
     * controller.
     */
    public void refresh() {
        refreshUserInfo();
        buildTabs();
    }

    /**
     * Skips all work while the static flag is set, so a second instance keeps the theme chosen
     * earlier until destroy clears it.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        // Dark mode follows MenuConfig.isDarkMode, the same flag that picks black close icons.
        darkMode = MenuConfig.getInstance().isDarkMode();

        applyTheme(darkMode);
        // Runs after applyTheme so that a configured background picture or color replaces the
        // theme drawable on sidebarBackground.
        loadTabBackground();
        if (MenuConfig.getInstance().isShowMenu()) {
            preloadTabUrl();
        }
        initialized = true;
    }

    /**
     * Returns null and loads nothing when the URL is empty or no controller exists, for example
     * after destroy. Otherwise it appends the app's version, package name, screen direction, a
     * fixed scene value, SDK version and dark-mode flag, then loads the result and returns the
     * controller.
     */
    public BrowserController loadUrl(String jumpUrl) {
        if (StringUtils.isEmpty(jumpUrl) || browserController == null) {
            // url 为空或浏览器控制器不存在, 不做处理
            Logger2.warn("YSDK FloatMenuView", "jumpUrl is null");
            return null;
        }
        jumpUrl = UrlUtil.appendParams(jumpUrl,
                "version=" + IconVersionManager.getInstance().getVersion() + "&"
                        + "pkgname" + "="
                        + YsdkCore.getInstance().getContext().getPackageName() + "&"
                        + "gameScreenDir" + "="
                        + ChannelManager.getInstance().getOrientation().getValue()
                        + "&"
                        + "scene" + "="
                        + "20180701" + "&"
                        + "YSDKVersion" + "=" + YsdkCore.getInstance().getSdkVersion() + "&"
                        + "isDarkMode" + "=" + (darkMode ? "1" : "0"));
        Logger2.info("YSDK FloatMenuView", "loadUrlInH5Async" + jumpUrl);
        // set h5 webview url
        browserController.loadUrl(jumpUrl);

        return browserController;
    }

    /**
     * 设置 WebView 的深色模式
     *
     * @param isDarkMode isDarkMode
     */
    public void setBrowserDarkMode(boolean isDarkMode) {
        // Forwards directly to the current controller, which buildTabs and the constructor
        // recreate and destroy sets to null.
        browserController.setDarkMode(isDarkMode);
    }

    /**
     * Looks the avatar URL up in AvatarCache by the logged-in open id. On a miss it starts a
     * user-info query whose UserInfoListener fills the cache and views when the answer arrives; on
     * a hit it fills the avatar and nickname at once.
     */
    public final void refreshUserInfo() {
        final UserLoginRet loginInfo = LoginManager.getInstance().getLoginRet();
        String avatar = AvatarCache.getInstance().urlForOpenId(loginInfo.open_id);
        if (StringUtils.isEmpty(avatar)) {
            LoginManager.getInstance().queryUserInfo(ePlatform.getEnum(loginInfo.platform), new UserInfoListener());
        } else {
            AvatarCache.getInstance().loadAvatar(messageIcon);

            nickNameView.setText(AvatarCache.getInstance().getAvatarName());
        }
    }

    /**
     * Reloads the item list and, if it has entries, registers a one-shot idle handler on the
     * calling thread's message queue that loads the first tab's URL once the queue has no pending
     * work.
     */
    public final void preloadTabUrl() {
        tabs = MenuConfig.getInstance().getItems();

        if (tabs != null && tabs.size() > 0) {
            MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    // 已有 tab 被选中时不再预加载
                    if (tabSelected) {
                        // Returning false removes the handler, so each preloadTabUrl call makes at
                        // most one attempt, even when a tab was already chosen.
                        return false;
                    }

                    // The item list was non-empty when this handler was added.
                    String jumpUrl = ((MenuItem) tabs.get(0)).getJumpUrl();

                    // isPreloadUrl=1 marks this load as a preload; tab selection and clicks append
                    // isPreloadUrl=0 instead.
                    jumpUrl = UrlUtil.appendParams(jumpUrl,
                            "isPreloadUrl=1&uniq_id="
                                    + ((MenuItem) tabs.get(0)).getUniqId()
                                    + "&tabName="
                                    + UrlUtil.encode(
                                    ((MenuItem) tabs.get(0))
                                            .getTitle()));
                    loadUrl(jumpUrl);
                    return false;
                }
            };
            Looper.myQueue().addIdleHandler(idleHandler);
        }
    }

    /**
     * Loads the level picture, then prefers the background picture URL over the background color.
     * The picture is downloaded on BackgroundExecutor and applied through sidebarBackground.post,
     * which runs on the view's UI thread. A failed download leaves the drawable applyTheme set. A
     * malformed color string makes Color.parseColor throw, and the catch reports it.
     */
    public final void loadTabBackground() {
        try {
            String buffLevelPicUrl = MenuConfig.getInstance().getBuffLevelPicUrl();
            DensityUtils.loadImage(bafuImage, buffLevelPicUrl);

            final String bgUrl = MenuConfig.getInstance().getBackgroundPicUrl();
            final String lightColor = MenuConfig.getInstance().getBackgroundColor();
            if (!TextUtils.isEmpty(bgUrl)) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DensityUtils.downloadBitmap(bgUrl, new DensityUtils.ImageLoadCallback() {
                            @Override
                            public void onLoaded(final Bitmap bitmap) {
                                sidebarBackground.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sidebarBackground.setBackgroundDrawable(
                                                new BitmapDrawable(
                                                        YsdkCore.getInstance().getContext().getResources(),
                                                        bitmap));
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                });
            } else if (!TextUtils.isEmpty(lightColor)) {
                sidebarBackground.setBackgroundColor(Color.parseColor(lightColor));
            }
        } catch (Exception e) {
            ErrorReporter.reportException(null, e);
        }
    }

    /**
     * 设置头像、空白区域和关闭按钮的点击事件
     */
    public final void setClickListeners() {
        // Clicking the avatar only sends a report; it does not close the panel.
        messageIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IconReporter.reportClickEvent("YSDK_Icon_HEAD_ONCLICK", 0, "head icon click", null, ReportPolicy.Click, "floatHead");
            }
        });

        // A tap on the empty area outside the panel closes it with close type "2".
        emptyArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatWindow("2");
            }
        });

        if (closeImage != null) {
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFloatWindow("1");
                }
            });
        }
    }

    /**
     * Hides the menu and shows the floating icon again, undoes the 0.6 alpha the close button set
     * when pressed, reports the current tab's dwell time, and sends a close event with the given
     * type ("1" for close controls, "2" for the empty area, or a browser-supplied code).
     */
    public final void closeFloatWindow(String closeType) {
        FloatIconManager.getInstance().hideFloatMenu();
        FloatIconManager.getInstance().showIcon(null);
        if (closeButton != null) {
            closeButton.setAlpha(1.0f);
        }
        resetState();
        reportCloseEvent(closeType);
    }

    /**
     * reportTabShow reads currentTabName and tabShowStartTime, so it must run before they are
     * cleared; after clearing, a repeated call reports nothing.
     */
    public void resetState() {
        reportTabShow();
        currentTabName = "";
        tabShowStartTime = 0;
    }

    /**
     * Detaches the browser listener before dropping the controller so close and show callbacks no
     * longer reach this view. Clearing the static flag lets the next initialize run fully.
     */
    public void destroy() {
        if (browserController != null) {
            browserController.setListener(null);
            browserController = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        initialized = false;
        tabSelected = false;
        tabs = null;
    }

    /**
     * 初始化 tab 界面
     */
    public final void buildTabs() {
        tabContainer = findViewById(ResourceIdUtil
                .getId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        tabContainer.removeAllViews();
        tabs = MenuConfig.getInstance().getItems();
        tabViews = new ArrayList();
        setupBrowser(webView);
        if (null != tabs) {
            /*
             * 针对悬浮窗打开特定 Tab 对 selectedIndex 进行处理
             */
            clampSelectedIndex();

            // For example, a panel opened on tab 2 sets this to false, and the default index 0
            // sets it to true.
            needShowFirstIcon = selectedIndex == 0;

            for (int i = 0; i < tabs.size(); i++) {

                final MenuItem item = (MenuItem) tabs.get(i);
                final String tabName = item.getTitle();
                final int position = i;

                MenuItemView tab = new MenuItemView(context, isLandscape);
                tabViews.add(tab);
                // set label text
                tab.label.setText(tabName);
                // update red point visibility
                tab.redPoint.setVisibility(item.getRedPointVisibility());
                // select the tab
                if (i == selectedIndex) {
                    // Setting this stops a still-pending idle preload from replacing the selected
                    // tab's page.
                    tabSelected = true;
                    currentIndex = i;
                    lastIndex = i;
                    ((MenuItem) tabs.get(currentIndex)).applyView(tab, true, darkMode);
                    item.setNewFlag(false);
                    ExposureTracker.updateState(item.getId(), item.getLastTs());
                    String strJumpUrl = item.getJumpUrl();
                    if (!TextUtils.isEmpty(strJumpUrl)) {
                        strJumpUrl = strJumpUrl.trim();
                    }

                    // Same parameters as a click, minus the load itself: isPreloadUrl=0, the
                    // item's unique id and its URL-encoded title.
                    currentUrl = UrlUtil.appendParams(strJumpUrl,
                            "isPreloadUrl=0" + "&uniq_id="
                                    + item.getUniqId() + "&tabName="
                                    + UrlUtil.encode(item.getTitle()));

                    currentTabName = item.getTitle();
                    tabShowStartTime = System.currentTimeMillis();
                } else {
                    item.applyView(tab, false, darkMode);
                }
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the already-highlighted tab makes updateTabViews return early,
                        // but the page still reloads and a click event is still reported.
                        currentIndex = position;

                        updateTabViews(tab, currentIndex, lastIndex);
                        lastIndex = position;

                        item.setNewFlag(false);
                        ExposureTracker.updateState(item.getId(), item.getLastTs());
                        String strJumpUrl = item.getJumpUrl();
                        if (!TextUtils.isEmpty(strJumpUrl)) {
                            strJumpUrl = strJumpUrl.trim();
                        }

                        String jumpUrl = UrlUtil.appendParams(strJumpUrl,
                                "isPreloadUrl=0" + "&uniq_id="
                                        + item.getUniqId() + "&tabName="
                                        + UrlUtil.encode(item.getTitle()));
                        currentUrl = jumpUrl;
                        loadUrl(jumpUrl);
                        IconReporter.ReportEvent reportEvent = new IconReporter.ReportEvent();
                        reportEvent.setEvent("YSDK_Icon_ITEM_ONCLICK");
                        reportEvent.setType(0);
                        reportEvent.setName("click");
                        Map<String, String> paramMap = new HashMap<>();
                        paramMap.put("iconName", item.getTitle());
                        paramMap.put("loadH5", String.valueOf(jumpUrl));
                        paramMap.put("tab_source", String.valueOf(item.getPicUrlSource()));
                        paramMap.put("redpoint_status", item.isRedPointAndroid() ? "1" : "0");

                        reportEvent.setExtras(paramMap);
                        reportEvent.setLocation(ReportField.FloatWindow);
                        reportEvent.setSource(String.valueOf(position));
                        // Each click gets a fresh random 32-character hex string, the UUID with
                        // its dashes removed.
                        reportEvent.setPlatform(UUID.randomUUID().toString().replace("-", ""));
                        reportEvent.setCallback(ReportPolicy.Click);
                        reportEvent.setTag("floatTab");

                        IconReporter.reportRequestParams(reportEvent);
                        // Dwell time restarts only when the title changes. For example, after 5000
                        // ms on tab A, clicking tab B first reports A with showDuration 5000 and
                        // then starts timing B.
                        if (!currentTabName.equals(item.getTitle())) {
                            reportTabShow();
                            currentTabName = item.getTitle();
                            tabShowStartTime = System.currentTimeMillis();
                        }
                    }
                });
                // Inserting at index i keeps the container's child order the same as tabs and
                // tabViews.
                tabContainer.addView(tab, i);
            }
        }
    }

    /**
     * Requires tabs to be non-null, which buildTabs checks. For example, with 3 tabs, both 5 and
     * -1 become 0.
     */
    public final void clampSelectedIndex() {
        if (selectedIndex < 0 || selectedIndex >= tabs.size()) {
            selectedIndex = 0;
        }
    }

    /**
     * Paints the sidebar, the spacer and the web view with the same dark or light color, sets the
     * sidebar background drawable and sets the nickname color.
     */
    public final void applyTheme(boolean darkMode) {
        sidebar.setBackgroundColor(darkMode ? DARK_BACKGROUND_COLOR : LIGHT_BACKGROUND_COLOR);
        spacerView.setBackgroundColor(darkMode ? DARK_BACKGROUND_COLOR : LIGHT_BACKGROUND_COLOR);
        sidebarBackground.setBackgroundResource(ResourceIdUtil.getDrawableId(darkMode
                ? "com_tencent_ysdk_float_window_background_gradient_black"
                : "com_tencent_ysdk_floating_window_menu_bg"));
        nickNameView.setTextColor(darkMode ? DARK_MODE_TEXT_COLOR : LIGHT_MODE_TEXT_COLOR);
        webView.getWebView().setBackgroundColor(darkMode ? DARK_BACKGROUND_COLOR : LIGHT_BACKGROUND_COLOR);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key release is handled, so the matching ACTION_DOWN still goes to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            if (!isAnimating) {

                // hide the float menu
                hideWithAnimation(true);
                // Consuming the event keeps the back key from reaching other handlers while the
                // panel slides away; during the animation it falls through to super.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Passes the labels to the current tab's MenuItem, which decides which red points to clear.
     */
    public void setTabTags(String[] labels) {
        ((MenuItem) tabs.get(currentIndex)).clearRedPoints(labels);
    }

    public boolean isLandscapeMode(Activity act) {
        return OrientationUtil.getOrientation(act) != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Compares url with each item's raw jump URL, before any parameters are appended, using exact
     * string equality. It returns -1 when there is no list, the list is empty, or nothing matches.
     */
    public int indexOfTab(String url) {
        if (tabs == null || tabs.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); ++i) {
            if (url.equals(((MenuItem) tabs.get(i)).getJumpUrl())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes effect at the next buildTabs, where it is clamped.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Slides the panel out toward the side where the floating icon was last saved. For example, on
     * a 1080 px wide screen a saved x of 300 is below 540, so it slides left by one full panel
     * width. Tab clicks are disabled for the slide. When the 400 ms animation ends, the menu is
     * hidden, isAnimating is cleared, and the icon is shown only if showIcon is true.
     */
    public final void hideWithAnimation(final boolean showIcon) {
        LoginManager loginManager = LoginManager.getInstance();
        UserLoginRet loginRet = loginManager.getLoginRet();
        int direction;
        if (BubbleReporter.getSavedX(loginRet.open_id) < DensityUtils.getScreenWidth(context) / 2) {
            direction = 0;

        } else {
            direction = 1;
        }
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setClickable(false);
        }

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF,
                direction == 0 ? -1.0f : 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(400);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FloatIconManager.getInstance().hideFloatMenu();
                isAnimating = false;
                if (showIcon) {
                    FloatIconManager.getInstance().showIcon(null);
                }
            }
        });
        floatWindowLayout.startAnimation(translateAnimation);
    }

    /**
     * ============ 以下是滑动隐藏处理逻辑
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // The tab bar rect is read in global coordinates on every event and moved into the view's
        // own, where event.getX/getY lie.
        Rect tabBarRect = new Rect();
        tabContainer.getGlobalVisibleRect(tabBarRect);
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        tabBarRect.offset(-origin[0], -origin[1]);

        // Every action, including ACTION_DOWN, is fed to the tracker so the velocity covers the
        // whole gesture.
        trackVelocity(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                touchX = touchDownX;
                velocityX = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                touchX = (int) event.getX();
                velocityX = computeVelocityX();
                break;

            case MotionEvent.ACTION_UP:
                // On release, the swipe distance uses the last ACTION_MOVE x, or the press's own
                // x after a tap with no move. The panel hides when a left fling exceeds 10 px and
                // -100 px/s, or when the press started outside the tab bar's rect.
                int deltaX = touchX - touchDownX;
                // 未处于动画中, 且向左快速滑动或按下点在 tab 区域之外时隐藏
                if (!isAnimating && ((Math.abs(deltaX) > 10 && velocityX < -100F) || !tabBarRect.contains(touchDownX, touchDownY))) {
                    // Example: a press at x 200 and a last move at x 170 with -400 px/s gives
                    // deltaX -30, which hides the panel. A tap with no move gives deltaX 0, so it
                    // hides only when the press lay outside the tab bar.
                    hideWithAnimation(true);
                }
                // The tracker is returned after each gesture; the next ACTION_DOWN obtains a new
                // one through trackVelocity.
                releaseVelocityTracker();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * 跟踪手指的活动, 获悉手势
     */
    public final void trackVelocity(MotionEvent event) {
        // Created on first use, so the first event of every gesture starts a new tracker after the
        // previous one was released.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * 获取沿 X 轴移动的速度
     */
    public final int computeVelocityX() {
        // Units of 1000 make the result pixels per second; the int cast drops the fraction, so
        // -100.9 becomes -100.
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }

    public final void releaseVelocityTracker() {
        // Returns the tracker to the system pool; setting the field to null makes trackVelocity
        // obtain a fresh one.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * Shows the spacer and gives it point.x as its width in landscape or point.y as its height in
     * portrait; any other orientation leaves it unchanged.
     */
    public void adjustSpacer(WindowManager.LayoutParams params, Point point) {
        int orientation = OrientationUtil.getOrientation(getContext());
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spacerView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams spaceParams = spacerView.getLayoutParams();
            spaceParams.width = point.x;
            spacerView.setLayoutParams(spaceParams);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            spacerView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams spaceParams = spacerView.getLayoutParams();
            spaceParams.height = point.y;
            spacerView.setLayoutParams(spaceParams);
        } else {
            return;
        }
    }

    /**
     * 竖屏时调整 WebView 高度并显示关闭按钮
     */
    public final void setupLayout(Activity activity, boolean isLandscape) {
        // Landscape keeps the inflated sizes and has no separate close button set up here.
        if (isLandscape) {
            return;
        }
        // Example: a screen 2000 px high and a sidebar 200 px high give 1400 - 200 = 1200 px for
        // the web view; a result of 0 or less keeps the layout's own height.
        int webViewHeight = (int) (DensityUtils.getScreenHeight(activity) * 0.7)
                - sidebar.getLayoutParams().height;
        if (webViewHeight > 0) {
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            params.height = webViewHeight;

            webView.setLayoutParams(params);
        }
        if (webView != null) {
            webView.refreshLayout();
        }

        // 支持关闭按钮操作
        closeButton = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_float_window_close_button"));
        closeButton.setVisibility(VISIBLE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dims the button while the panel closes; closeFloatWindow sets the alpha back to
                // 1.
                closeButton.setAlpha(0.6f);
                closeFloatWindow("1");
            }
        });
    }

    public final void setupBrowser(final FloatWindowWebView webView) {

        // Creates a new controller for the given web view and replaces the field; each call
        // installs its own listener.
        browserController = BrowserFactory.create(1, webView);
        browserController.setFlag(false);
        browserController.setMode(BrowserController.Mode.FLOAT_MENU);
        browserController.setListener(new BrowserController.Listener() {
            @Override
            public void onClose(int code) {
                // Browser close codes 2 and 3 keep their own values as the close type; every other
                // code is reported as "1".
                String closeType = "1";
                if (code == 3) {
                    closeType = "3";
                } else if (code == 2) {
                    closeType = "2";
                }
                closeFloatWindow(closeType);
            }

            @Override
            public void onShow() {
                // Each time the browser reports that it is shown, an exposure event is sent for
                // the current tab.
                reportExposure();
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 切换动画
     */
    public void animateSidebar(boolean right) {

        TranslateAnimation animation;
        if (right) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

        }

        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loadUrl(currentUrl);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        floatWindowLayout.startAnimation(animation);
    }

    /**
     * Picks the close image for the orientation chosen in initState; both variants read dark mode
     * from MenuConfig rather than the darkMode field.
     */
    public final void refreshCloseIcon() {
        if (isLandscape) {
            updateLandscapeCloseIcon();
        } else {
            updatePortraitCloseIcon();
        }
    }

    /**
     * Uses the white horizontal icon unless MenuConfig is in dark mode, which selects the black
     * one; a lookup failure is logged and the old image stays.
     */
    public final void updateLandscapeCloseIcon() {
        try {
            int iconRes = ResourceIdUtil.getDrawableId("com_tencent_ysdk_icon_floating_window_close_hori_white");
            if (MenuConfig.getInstance().isDarkMode()) {
                iconRes = ResourceIdUtil.getDrawableId(
                        "com_tencent_ysdk_icon_floating_window_close_hori_black");
            }
            closeImage.setImageResource(iconRes);
        } catch (Exception e) {
            Logger2.warn("YSDK FloatMenuView",
                    "configLandscapeFloatingWindowCloseView e= " + e.getMessage());
        }
    }

    /**
     * Same choice as the landscape version, using the vertical white and black icons.
     */
    public final void updatePortraitCloseIcon() {
        try {
            int iconRes = ResourceIdUtil.getDrawableId("com_tencent_ysdk_icon_floating_window_close_ver_white");
            if (MenuConfig.getInstance().isDarkMode()) {
                iconRes = ResourceIdUtil.getDrawableId("com_tencent_ysdk_icon_floating_window_close_ver_black");
            }
            closeImage.setImageResource(iconRes);
        } catch (Exception e) {
            Logger2.warn("YSDK FloatMenuView",
                    "configPortraitFloatingWindowCloseView e= " + e.getMessage());
        }
    }

    /**
     * Highlights the tab at currentIndex and un-highlights the view stored at lastIndex in
     * tabViews. It returns early when both indices are equal, when either list is missing, and
     * after highlighting when lastIndex is negative.
     */
    public final void updateTabViews(MenuItemView activeTab, int currentIndex, int lastIndex) {
        if (currentIndex == lastIndex) {
            return;
        }
        if (null == tabs || null == tabViews) {
            return;
        }
        ((MenuItem) tabs.get(currentIndex)).applyView(activeTab, true, darkMode);
        if (lastIndex < 0) {
            return;
        }
        ((MenuItem) tabs.get(lastIndex)).applyView((MenuItemView) tabViews.get(lastIndex), false, darkMode);
    }

    public final void reportCloseEvent(String type) {
        final IconReporter.ReportEvent closeEvent = new IconReporter.ReportEvent();
        closeEvent.setEvent("YSDK_Icon_FLOAT_CLOSE");
        closeEvent.setType(0);
        closeEvent.setName("closeFloatWindow");
        closeEvent.setLocation(ReportField.FloatWindow);
        closeEvent.setSource("1");
        closeEvent.setCallback(ReportPolicy.Click);
        closeEvent.setTag("floatWindow");
        // Reads the items from MenuConfig again rather than using the tabs field, and adds the
        // tab's name and source only when currentIndex is inside that list.
        List<MenuItem> tabs = MenuConfig.getInstance().getItems();
        Map<String, String> map = new HashMap<>();
        if (tabs != null && tabs.size() > currentIndex) {
            MenuItem menuItem = tabs.get(currentIndex);
            map.put("iconName", menuItem.getTitle());
            map.put("tab_source", String.valueOf(menuItem.getPicUrlSource()));
        }
        map.put("closeType", type);
        closeEvent.setExtras(map);
        // The close event is sent on BackgroundExecutor, while reportExposure sends its event on
        // the calling thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IconReporter.reportRequestParams(closeEvent);
            }
        });
    }

    /**
     * Sends nothing while no tab is being timed. For example, a start of 1000 and a current time
     * of 6000 report showDuration "5000". firstIconName is empty when there are no tabs.
     */
    public final void reportTabShow() {
        if (!TextUtils.isEmpty(currentTabName)) {
            Map<String, String> map = new HashMap<>();
            map.put("iconName", currentTabName);
            map.put("showDuration", String.valueOf(System.currentTimeMillis() - tabShowStartTime));
            map.put("firstIconName", tabs != null
                    && tabs.size() > 0 ? ((MenuItem) tabs.get(0)).getTitle() : "");
            map.put("needShowFirstIcon", String.valueOf(needShowFirstIcon));
            map.put("loadH5", currentUrl);
            IconReporter.reportEventWithLogin("YSDK_Icon_FLOAT_TAB_DURATION",
                    0, "tabShowDuration", map);
        }
    }

    public final void reportExposure() {
        final IconReporter.ReportEvent exposureEvent = new IconReporter.ReportEvent();
        exposureEvent.setEvent("YSDK_Icon_FLOAT_EXPOSURE");
        exposureEvent.setType(0);
        exposureEvent.setName("exposureFloatWindow");
        exposureEvent.setLocation(ReportField.FloatWindow);
        exposureEvent.setSource("1");
        exposureEvent.setCallback(ReportPolicy.Show);
        exposureEvent.setTag("floatWindow");
        List<MenuItem> tabs = MenuConfig.getInstance().getItems();
        // Extras are attached only when currentIndex is inside the list; the map is filled after
        // setExtras, but the event holds that same map object.
        if (tabs != null && tabs.size() > currentIndex) {
            MenuItem menuItem = tabs.get(currentIndex);
            Map<String, String> map = new HashMap<>();
            exposureEvent.setExtras(map);
            map.put("iconName", menuItem.getTitle());
            map.put("tab_source", String.valueOf(menuItem.getPicUrlSource()));
            map.put("redpoint_status", menuItem.isRedPointAndroid() ? "1" : "0");
        }
        IconReporter.reportRequestParams(exposureEvent);
    }

    /**
     * Returns the MenuItem at currentIndex, or null when no list is loaded.
     */
    public MenuItem getCurrentTab() {
        if (tabs != null && tabs.get(currentIndex) != null) {
            return (MenuItem) tabs.get(currentIndex);
        }
        return null;
    }

    /**
     * Returns the current tab's red-point data for the web page, or an empty JSONObject when no
     * list is loaded.
     */
    public JSONObject getCurrentTabJson() {
        if (tabs != null && tabs.get(currentIndex) != null) {
            return ((MenuItem) tabs.get(currentIndex)).getRedPointH5();
        }
        return new JSONObject();
    }

    /**
     * Hides the current tab's red dot and sets that item's red-point value to 0.
     */
    public void clearTabBadge() {
        if (tabViews != null && tabViews.get(currentIndex) != null) {
            ((MenuItemView) tabViews.get(currentIndex)).redPoint.setVisibility(GONE);
            ((MenuItem) tabs.get(currentIndex)).setRedPointAndroid(0);
        }
    }

    /**
     * Receives the result of the user-info query started by refreshUserInfo.
     */
    public class UserInfoListener implements UserRelationListener {

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            // Accepts only a result with ret 0 and info_type 1, and uses the first person in it.
            // The avatar is stored in AvatarCache so the next refreshUserInfo finds it without a
            // query. An empty person list makes firstElement throw, which the catch prints.
            if (userRelationRet.ret == 0 && 1 == userRelationRet.info_type) {
                try {
                    PersonInfo info = userRelationRet.persons.firstElement();
                    AvatarCache.getInstance().setAvatar(info.openId, info.nickName,
                            info.pictureMiddle);
                    AvatarCache.getInstance().loadAvatar(messageIcon);
                    nickNameView.setText(info.nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger2.error("query user info is bad");
            }
        }
    }
}
