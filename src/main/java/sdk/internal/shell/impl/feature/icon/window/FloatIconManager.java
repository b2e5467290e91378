/*
 * Manages a draggable floating icon and its pop-out side menu, both added as panel windows through
 * the current activity's WindowManager, plus a bottom remove target shown only while dragging. The
 * singleton builds the icon bubble, edge positioner, drag mover and animators lazily in
 * ensureInitialized, and most entry points call that first. The icon's window params are created
 * once, seeded from a per-user saved position, and the same object is shared by the mover,
 * animators and positioner. Touch callbacks drive the flow: a click hides the icon and opens the
 * menu, a drag moves the icon and shows the remove target, and dropping on that target hides the
 * icon and may ask for confirmation through a close dialog. closeAllViews removes every window and
 * drops the singleton, so the next getInstance builds fresh state.
 */
package sdk.internal.shell.impl.feature.icon.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import sdk.ui.iconclose.IconCloseDialog;

import sdk.internal.shell.impl.base.dialog.DialogHelper;
import app.sdk.core.internal.common.display.DensityUtils;
import sdk.base.lib.core.common.log.Logger2;
import app.executor.BackgroundExecutor;
import sdk.internal.shell.impl.feature.icon.util.IconEdgeUtils;
import app.icon.menu.FloatMenuView;
import app.icon.menu.MenuConfig;
import app.icon.menu.MenuItem;
import app.icon.menu.RemoveTarget;
import app.floaticon.anim.Bubble;
import sdk.internal.shell.impl.feature.icon.window.menu.bubble.BubbleFactory;
import app.floaticon.anim.BubbleMover;
import app.floaticon.anim.BubblePositioner;
import app.floaticon.anim.BubbleReporter;
import app.floaticon.anim.CloseListener;
import sdk.internal.shell.impl.feature.icon.window.menu.bubble.IconBubble;
import app.floaticon.anim.IconBubbleAnimator;
import app.bubble.view.BubbleView;
import app.sdk.core.internal.module.ui.floating.icon.bubble.animation.DragBubbleMover;
import app.sdk.core.internal.module.ui.floating.icon.bubble.animation.SlideBubbleAnimator;
import app.icon.menu2.ClearBadgesRequest;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportField;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import app.user.LoginManager;
import auth.freelogin.FreeLoginManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.request.RequestManager;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FloatIconManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager;
     * closeAllViews sets it back to null.
     */
    public static volatile FloatIconManager instance;
    /**
     * Static notch flag: the constructor sets it from the SDK level, config in ensureInitialized
     * or setNotchSupport can override it, and it is pushed to the positioner.
     */
    public static boolean notchEnabled;
    public BubbleMover iconMover;
    public WindowManager.LayoutParams iconLayoutParams;
    public BubblePositioner.TouchListener touchCallback;
    /**
     * Null until ensureInitialized and again after closeAllViews, which is why the callbacks check
     * it before use.
     */
    public Bubble iconView;
    public BubblePositioner edgeHelper;
    public RemoveTarget floatTabView;
    public BackgroundExecutor executor;
    public FloatMenuView floatMenu;
    public View hiddenView;
    public CloseListener closeCallback;
    public Context context;
    public WindowManager windowManager;
    public boolean initialized;
    /**
     * Restore point captured at drag start and before a message bubble is shown; the cancel path
     * of the close dialog moves the icon back here, and move reports send it as the position
     * before the move.
     */
    public Point iconPosition = new Point();

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both constructing one.
     */
    public static FloatIconManager getInstance() {
        if (instance == null) {
            synchronized (FloatIconManager.class) {
                if (instance == null) {
                    instance = new FloatIconManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the callbacks, menu and remove target only; the bubble and its helpers wait for
     * ensureInitialized.
     */
    public FloatIconManager() {
        DensityUtils.dpToPx(YsdkCore.getInstance().getResourceContext(), 44.0f);
        this.touchCallback = new BubblePositioner.TouchListener() {
            @Override
            public void onClick(View v) {
                Logger2.info("YSDK MyWindowManager", "onClick");
                // A click on a view whose animation has already started is ignored, so a tap
                // during an animation does not open the menu.
                if (v.getAnimation() == null || !v.getAnimation().hasStarted()) {
                    FloatIconManager.this.handleIconClick();
                }
            }

            @Override
            public void onDragStart() {
                if (FloatIconManager.this.iconView != null) {
                    // Records where the drag began so a cancelled removal can put the icon back
                    // there.
                    WindowManager.LayoutParams lp = FloatIconManager.this.getIconLayoutParams();
                    FloatIconManager.this.iconPosition.x = lp.x;
                    FloatIconManager.this.iconPosition.y = lp.y;
                }
            }

            @Override
            public void onDragEnd(int x, int y, int edge) {
                if (FloatIconManager.this.iconView == null) {
                    return;
                }
                FloatIconManager.this.iconView.relayout();
                FloatIconManager.this.iconView.release();
                // Dropping the icon onto the remove target hides it
                if (FloatIconManager.this.floatTabView.overlaps(FloatIconManager.this.iconView.getView())) {
                    FloatIconManager.this.hideIcon();
                    // Either hides the icon outright or shows the close dialog, whose callbacks
                    // below restore or confirm the hide.
                    FloatIconManager.this.refreshIconVisibility();
                } else {
                    FloatIconManager.this.moveIcon(x, y);
                    FloatIconManager.this.iconView.setMode(edge);
                    FloatIconManager.this.iconView.bindBubble(false, FloatIconManager.this.iconView);
                }
                // The move is reported for both outcomes, then the remove target is detached and
                // the red point is refreshed from config.
                FloatIconManager.this.reportMove();
                FloatIconManager.this.setViewAttached(FloatIconManager.this.floatTabView, false);
                FloatIconManager.this.notifyStateChange();
            }

            @Override
            public void onDragMove(int x, int y) {
                if (FloatIconManager.this.iconView != null) {
                    // Pauses the bubble's animation while dragging; updateFloatTabPosition shows
                    // the remove target and focuses it whenever the icon overlaps it.
                    FloatIconManager.this.iconView.pause();
                }
                FloatIconManager.this.moveIcon(x, y);
                FloatIconManager.this.updateFloatTabPosition(x, y);
            }

            @Override
            public void onCancel() {
                if (FloatIconManager.this.iconView != null) {
                    FloatIconManager.this.iconView.release();
                }
                FloatIconManager.this.setViewAttached(FloatIconManager.this.floatTabView, false);
            }
        };
        this.closeCallback = new CloseListener() {
            @Override
            public void reportCancel() {
                Logger2.info("YSDK MyWindowManager", "onNoCloseClick");
                if (FloatIconManager.this.iconView == null) {
                    return;
                }
                FloatIconManager.this.iconView.reset();
                FloatIconManager.this.iconView.release();
                FloatIconManager.this.iconView.getView().setVisibility(View.VISIBLE);
                FloatIconManager.this.setIconPosition(FloatIconManager.this.iconPosition.x, FloatIconManager.this.iconPosition.y, true, false);
                FloatIconManager.this.iconView.bindBubble(false, FloatIconManager.this.iconView);
            }

            @Override
            public void reportConfirm() {
                // Confirm in the close dialog: the icon is hidden and its view set to GONE.
                FloatIconManager.this.hideIcon();
                if (FloatIconManager.this.iconView != null) {
                    FloatIconManager.this.iconView.getView().setVisibility(View.GONE);
                }
            }
        };
        this.context = YsdkCore.getInstance().getResourceContext();
        this.executor = BackgroundExecutor.getInstance();
        this.floatMenu = new FloatMenuView(this.context);
        this.floatTabView = new RemoveTarget(this.context);
        // Default notch support is on for API 28 and above.
        notchEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public void setFloatMenuState(boolean isReady) {
        ensureInitialized();
        // The loading flag is the inverse of readiness.
        this.floatMenu.loading = !isReady;
    }

    /**
     * Synchronized so concurrent calls cannot add the icon view to the window twice. If the icon
     * is already in the window it is only reshown, and config checks, position correction and the
     * show report are skipped.
     */
    public synchronized void showIcon(String iconUrl) {
        Logger2.info("YSDK MyWindowManager", "showIconWindow");
        if (this.iconView != null && this.iconView.getView().getParent() != null) {
            this.iconView.refresh();
            return;
        }
        // In the cloud environment the icon is never shown.
        if (FreeLoginManager.getInstance().isCloudEnv()) {
            return;
        }
        ensureInitialized();
        if (!MenuConfig.getInstance().isVisible()) {
            Logger2.info("YSDK MyWindowManager", "icon can't be showed by config ");
            return;
        }
        if (!MenuConfig.getInstance().isEnabled()) {
            Logger2.info("YSDK MyWindowManager", "icon can't be showed by sandbox config ");
            return;
        }
        this.floatMenu.initialize();
        // The remove target is anchored at the bottom at full width; its params are stored here
        // but it is attached only while dragging, through setViewAttached.
        WindowManager.LayoutParams floatTabViewLayout = createLayoutParams();
        floatTabViewLayout.gravity = Gravity.BOTTOM;
        floatTabViewLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        floatTabViewLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.floatTabView.setLayoutParams(floatTabViewLayout);
        this.floatTabView.highlighted = true;
        WindowManager.LayoutParams layoutParams = getIconLayoutParams();
        // The mode comes from the edge at the stored position, then correctInitialLocation snaps
        // the position to that edge before the window is added.
        int edge = IconEdgeUtils.computeEdge(this.iconView.getView(), layoutParams.x, layoutParams.y, this.edgeHelper.getEdgeConfig());
        this.iconView.setMode(edge);
        Point location = new Point(layoutParams.x, layoutParams.y);
        correctInitialLocation(location);
        layoutParams.x = location.x;
        layoutParams.y = location.y;
        this.iconView.getView().setLayoutParams(layoutParams);
        if (this.iconView.getView().getParent() != null) {
            getWindowManager().updateViewLayout(this.iconView.getView(), layoutParams);
        } else {
            getWindowManager().addView(this.iconView.getView(), layoutParams);
        }
        // The image loads asynchronously; a null or empty URL, as restoreIconPosition passes,
        // keeps the current image.
        loadIconImage(iconUrl);
        boolean redPointNeedShow = MenuConfig.getInstance().hasRedPoint();
        this.iconView.setActive(redPointNeedShow);
        this.iconView.getView().setVisibility(View.VISIBLE);
        this.iconView.onAttached();
        Map<String, String> p = new HashMap<>();
        p.put("icon_source", String.valueOf(MenuConfig.getInstance().getMenuType()));
        p.put("redpoint_status", redPointNeedShow ? "1" : "0");
        IconReporter.reportClickEvent("YSDK_Icon_SHOW_ICON", 0, "showIconWindow", p, ReportPolicy.Show, "icon");
    }

    /**
     * Example: a drag from (0,300) that ends at (-22,500) gives iconPrePosition "{0,300}" and
     * iconAftPosition "{-22,500}".
     */
    public final Map buildIconReportMap() {
        Map<String, String> p = new HashMap<>();
        p.put("iconPrePosition", "{" + this.iconPosition.x + "," + this.iconPosition.y + "}");
        WindowManager.LayoutParams layoutParams = getIconLayoutParams();
        p.put("iconAftPosition", "{" + layoutParams.x + "," + layoutParams.y + "}");
        p.put("icon_source", String.valueOf(MenuConfig.getInstance().getMenuType()));
        return p;
    }

    /**
     * Downloads and decodes on the background executor; a failure is only logged, and the bitmap
     * is applied only if decoding gave one and the icon still exists after closeAllViews may have
     * cleared it.
     */
    public final void loadIconImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            Logger2.warn("YSDK MyWindowManager", "Icon URL is Empty can`t update");
            return;
        }
        ensureInitialized();
        if (!TextUtils.isEmpty(url)) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap iconImage = null;
                    try (InputStream imageIs = new URL(url).openStream()) {
                        iconImage = BitmapFactory.decodeStream(imageIs);
                        if (iconImage != null && FloatIconManager.this.iconView != null) {
                            FloatIconManager.this.iconView.setIcon(iconImage);
                        }
                    } catch (Exception e) {
                        Logger2.error("YSDK MyWindowManager", e);
                    }
                }
            });
        }
    }

    public WindowManager getWindowManager() {
        if (this.windowManager == null) {
            // Cached from the activity current at the first call; later calls reuse that instance.
            // "window" is the window service name.
            this.windowManager = (WindowManager) YsdkCore.getInstance().getActivity().getSystemService("window");
        }
        return this.windowManager;
    }

    /**
     * Display mode 0, or no icon, means no size change. Otherwise the window params and the view
     * params are both set to the bubble's current size, so they stay consistent. Returns whether a
     * resize happened.
     */
    public final boolean resizeIcon() {
        if (this.iconView != null && this.iconView.getState() != 0) {
            WindowManager.LayoutParams wLayoutParams = getIconLayoutParams();
            wLayoutParams.width = this.iconView.getWidth();
            wLayoutParams.height = this.iconView.getHeight();
            ViewGroup.LayoutParams viewLayoutParams = this.iconView.getView().getLayoutParams();
            viewLayoutParams.width = this.iconView.getWidth();
            viewLayoutParams.height = this.iconView.getHeight();
            this.iconView.getView().setLayoutParams(viewLayoutParams);
            getWindowManager().updateViewLayout(this.iconView.getView(), wLayoutParams);
            return true;
        }
        return false;
    }

    /**
     * When no close dialog is needed, the icon is simply set to GONE; otherwise the dialog's
     * closeCallback decides whether it comes back.
     */
    public final void refreshIconVisibility() {
        if (!IconCloseDialog.needsCloseDialog()) {
            if (this.iconView != null) {
                this.iconView.getView().setVisibility(View.GONE);
            }
            return;
        }
        DialogHelper.show(new IconCloseDialog(YsdkCore.getInstance().getActivity(), this.closeCallback));
    }

    public void hideFloatMenu() {
        Logger2.info("YSDK MyWindowManager", "hideFloatWindow");
        if (this.floatMenu != null) {
            setViewAttached(this.floatMenu, false);
        }
    }

    public void hideIcon() {
        // The removal is reported even when no icon exists.
        Logger2.info("YSDK MyWindowManager", "hideIconWindow");
        if (this.iconView != null) {
            this.iconView.hide();
        }
        Map<String, String> p = new HashMap<>();
        p.put("icon_source", String.valueOf(MenuConfig.getInstance().getMenuType()));
        IconReporter.reportClickEvent("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync", p, ReportPolicy.Click, "icon");
    }

    /**
     * Order matters: the positioner is made first because the bubble takes it, and the bubble must
     * exist before getIconLayoutParams, since the first creation of those params reads the
     * bubble's width and height.
     */
    public final void ensureInitialized() {
        if (this.initialized) {
            return;
        }
        this.edgeHelper = BubbleFactory.create(YsdkCore.getInstance(), this.touchCallback);
        // "1" forces notch support on, "2" forces it off, anything else keeps the SDK-level default
        String useNotch = com.tencent.ysdk.shell.framework.config.ConfigReader.getString("YSDK_ICON_NOTCH_SUPPORT_STATUS", "0");
        if ("1".equals(useNotch)) {
            notchEnabled = true;
        } else if ("2".equals(useNotch)) {
            notchEnabled = false;
        }
        this.edgeHelper.setNotchSupport(notchEnabled);
        this.iconView = new IconBubble(this.context, this.edgeHelper);
        // The icon starts translucent.
        this.iconView.getView().setAlpha(0.35f);
        // The animation controller is attached only when the bubble is a BubbleView.
        if (this.iconView instanceof BubbleView) {
            IconBubbleAnimator animator = new IconBubbleAnimator(getIconLayoutParams());
            ((BubbleView) this.iconView).setController(animator);
        }
        this.iconMover = new DragBubbleMover(this.edgeHelper, getIconLayoutParams(), getWindowManager());
        SlideBubbleAnimator layoutHelper = new SlideBubbleAnimator(getIconLayoutParams(), getWindowManager(), this.edgeHelper);
        this.iconView.setAnimator(layoutHelper);
        this.iconView.setMover(this.iconMover);
        this.edgeHelper.attachLayoutParams(getIconLayoutParams());
        this.initialized = true;
    }

    public final void handleIconClick() {
        if (this.iconView != null) {
            this.iconMover.bindView(this.iconView.getView());
        }
        // Red point state is read before updateRedPoint clears it, so the click report shows the
        // state at the time of the click.
        boolean reported = MenuConfig.getInstance().hasRedPoint();
        resizeIcon();
        hideIcon();
        showFloatMenu();
        updateRedPoint();
        if (this.iconView != null) {
            Map<String, String> p = new HashMap<>();
            p.put("icon_source", String.valueOf(MenuConfig.getInstance().getMenuType()));
            p.put("redpoint_status", reported ? "1" : "0");
            IconReporter.reportClickEvent("YSDK_Icon_CLICK_ICON", 0, "onClick", p, ReportPolicy.Click, "icon");
        }
    }

    public void onPause() {
        Logger2.info("YSDK MyWindowManager", "onPause");
    }

    public void onResume() {
        Logger2.info("YSDK MyWindowManager", "onResume");
    }

    public final void reportMove() {
        // Sends the before and after positions from buildIconReportMap with the current time.
        ErrorReporter.reportEvent("YSDK_Icon_Move_Icon", 0, "icon move", buildIconReportMap(), System.currentTimeMillis(), true);
    }

    /**
     * Needs the icon params to exist already; showIcon(null) re-adds the icon at the restored
     * point without reloading its image.
     */
    public void restoreIconPosition() {
        this.iconLayoutParams.x = this.iconPosition.x;
        this.iconLayoutParams.y = this.iconPosition.y;
        showIcon(null);
    }

    public void showFloatMenu() {
        Logger2.info("YSDK MyWindowManager", "showFloatWindow");
        if (!MenuConfig.getInstance().isVisible()) {
            Logger2.info("YSDK MyWindowManager", "float menu can't be showed by config ");
            return;
        }
        if (!MenuConfig.getInstance().isEnabled()) {
            Logger2.info("YSDK MyWindowManager", "float menu can't be showed by sandbox config ");
            return;
        }
        ensureInitialized();
        this.floatMenu.refresh();
        WindowManager.LayoutParams floatMenuLayoutParams = createLayoutParams();
        Point p = new Point(0, 0);
        // The positioner writes the menu position into p from the icon's placement, and the menu
        // then adjusts its spacer and params from that point.
        this.edgeHelper.computeMenuPosition(this.floatMenu, p);
        Logger2.info("YSDK MyWindowManager", p.toString());
        this.floatMenu.adjustSpacer(floatMenuLayoutParams, p);
        floatMenuLayoutParams.gravity = 8388627;
        floatMenuLayoutParams.flags = 544;
        this.floatMenu.setLayoutParams(floatMenuLayoutParams);
        // The sidebar animation gets the landscape check result from attachFloatMenu.
        this.floatMenu.animateSidebar(attachFloatMenu(YsdkCore.getInstance().getActivity()));
        this.floatMenu.loading = true;
        setViewAttached(this.floatMenu, true);
        // Random trace id with dashes removed, 32 hex characters, sent through setPlatform.
        String traceId = UUID.randomUUID().toString().replace("-", "");
        IconReporter.ReportEvent e = new IconReporter.ReportEvent();
        e.setEvent("YSDK_Icon_FLOAT_SHOW");
        e.setType(0);
        e.setName("showFloatWindow");
        e.setLocation(ReportField.FloatWindow);
        e.setSource("1");
        e.setPlatform(traceId);
        e.setCallback(ReportPolicy.Show);
        e.setTag("floatWindow");
        // The first menu tab is attached to the exposure report
        List<MenuItem> menuItems = MenuConfig.getInstance().getItems();
        if (menuItems != null && menuItems.size() > 0) {
            MenuItem firstMenuItem = menuItems.get(0);
            Map<String, String> p2 = new HashMap<>();
            p2.put("iconName", firstMenuItem.getTitle());
            p2.put("tab_source", String.valueOf(firstMenuItem.getPicUrlSource()));
            e.setExtras(p2);
        }
        // The show report carries extras only when the menu has at least one item.
        IconReporter.reportRequestParams(e);
    }

    public void notifyStateChange() {
        ensureInitialized();
        if (this.iconView != null) {
            Log.d(ExposureTracker.TAG, "Icon notifyStateChange updateViewRed point");
            // The badge follows the config's red point flag.
            boolean needShow = MenuConfig.getInstance().hasRedPoint();
            this.iconView.setActive(needShow);
        } else {
            Log.d(ExposureTracker.TAG, "Icon notifyStateChange has no Icon to be show");
        }
    }

    /**
     * Does nothing without a red point; otherwise it clears the flag, hides the badge and sends a
     * clear-badges request with status "icon_red_point". The icon must exist, as it does when this
     * is reached through a click.
     */
    public final void updateRedPoint() {
        if (!MenuConfig.getInstance().hasRedPoint()) {
            return;
        }
        MenuConfig.getInstance().setHasNew(false);
        this.iconView.setActive(false);
        sendStatusReport("icon_red_point");
    }

    /**
     * Selects the tab first, so the click flow that follows opens the menu on that tab.
     */
    public void onTabSelected(int index) {
        this.floatMenu.setSelectedIndex(index);
        handleIconClick();
    }

    public final void updateFloatTabPosition(int x, int y) {
        if (this.floatTabView == null) {
            return;
        }
        // Adding is a no-op if the target is already attached; the target is focused whenever it
        // overlaps the icon, and setViewAttached ignores a null hiddenView.
        setViewAttached(this.floatTabView, true);
        getIconLayoutParams();
        this.floatTabView.setFocused(this.floatTabView.overlaps(this.iconView.getView()));
        setViewAttached(this.hiddenView, true);
    }

    /**
     * Does nothing when the icon is missing or not visible. interceptTouch chooses between two
     * flag values, and only force persists the position under the user's open id; moveIcon passes
     * false, so drag steps are not saved here.
     */
    public final void setIconPosition(int x, int y, boolean force, boolean interceptTouch) {
        if (this.iconView == null || this.iconView.getView().getVisibility() != View.VISIBLE) {
            return;
        }
        WindowManager.LayoutParams layoutParams = getIconLayoutParams();
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.flags = interceptTouch ? 552 : 40;
        // The edge is recomputed for the new position and applied after the window update.
        int edge = IconEdgeUtils.computeEdge(this.iconView.getView(), layoutParams.x, layoutParams.y, this.edgeHelper.getEdgeConfig());
        getWindowManager().updateViewLayout(this.iconView.getView(), layoutParams);
        this.iconView.setMode(edge);
        if (force) {
            String openId = LoginManager.getInstance().getLoginRet().open_id;
            BubbleReporter.savePosition(openId, layoutParams.x, layoutParams.y);
        }
    }

    /**
     * Example with screen width 1080, no navigation bar, icon width 44, and adjustPoint leaving
     * the point unchanged: case 1 gives x = 1080 - 44 - 0 = 1036, then 1036 + 22 = 1058; the
     * default case gives x = 0, then -22. Cases 2 and 3 do the same on y against 0 and the screen
     * height.
     */
    public final void correctInitialLocation(Point location) {
        int width = DensityUtils.getScreenWidth(YsdkCore.getInstance().getActivity());
        int height = DensityUtils.getScreenHeight(YsdkCore.getInstance().getActivity());
        int diff = DensityUtils.getNavigationBarHeight(YsdkCore.getInstance().getActivity());
        int edge = this.iconView.getSide();
        Logger2.info("YSDK MyWindowManager", "iconViewLocationInitCorrect edge = " + edge);
        // Snap the icon to its edge, leaving half of it outside the screen
        switch (edge) {
            case 1:
                // On this edge the navigation bar height is also subtracted from the x position.
                location.x = width - this.iconView.getWidth() - diff;
                adjustViewPoint(this.iconView.getView(), location);
                location.x = (int) (location.x + (this.iconView.getWidth() / 2.0f));
                break;
            case 2:
                location.y = 0;
                adjustViewPoint(this.iconView.getView(), location);
                location.y = (int) (location.y - (this.iconView.getHeight() / 2.0f));
                break;
            case 3:
                location.y = height - this.iconView.getHeight();
                adjustViewPoint(this.iconView.getView(), location);
                location.y = (int) (location.y + (this.iconView.getHeight() / 2.0f));
                break;
            default:
                location.x = 0;
                adjustViewPoint(this.iconView.getView(), location);
                location.x = (int) (location.x - (this.iconView.getWidth() / 2.0f));
                break;
        }
        Logger2.info("YSDK MyWindowManager", "iconViewLocationInitCorrect location = " + location.toString());
    }

    /**
     * Does nothing before ensureInitialized has created the positioner.
     */
    public final void adjustViewPoint(View v, Point location) {
        if (this.edgeHelper != null) {
            this.edgeHelper.adjustPoint(v, location);
        }
    }

    /**
     * Idempotent: a view is added only when detached and removed only when attached. It is added
     * with its own layout params, so those must be set first, as showIcon and showFloatMenu do.
     * WindowManager errors are logged and not thrown.
     */
    public void setViewAttached(View v, boolean isAttached) {
        if (v == null) {
            return;
        }
        try {
            if (isAttached) {
                if (v.getParent() == null) {
                    getWindowManager().addView(v, v.getLayoutParams());
                }
            } else if (v.getParent() != null) {
                getWindowManager().removeView(v);
            }
        } catch (Exception e) {
            Logger2.error("YSDK MyWindowManager", e);
        }
    }

    public final void moveIcon(int x, int y) {
        setIconPosition(x, y, false, false);
    }

    public JSONObject getFloatMenuJson() {
        return this.floatMenu.getCurrentTabJson();
    }

    /**
     * Initializes first so the menu has its helpers before the URL is loaded into it.
     */
    public BrowserController openH5Url(String url) {
        Logger2.info("YSDK MyWindowManager", "loadUrlInH5Async");
        ensureInitialized();
        return this.floatMenu.loadUrl(url);
    }

    /**
     * Created on the first call and cached after that; the first call needs the bubble to exist.
     */
    public final WindowManager.LayoutParams getIconLayoutParams() {
        if (this.iconLayoutParams != null) {
            return this.iconLayoutParams;
        }
        this.iconLayoutParams = createLayoutParams();
        this.iconLayoutParams.width = this.iconView.getWidth();
        this.iconLayoutParams.height = this.iconView.getHeight();
        // Position saved for the current user, with a default top offset when none is stored
        int x = BubbleReporter.getSavedX(LoginManager.getInstance().getLoginRet().open_id);
        int y = BubbleReporter.getSavedY(LoginManager.getInstance().getLoginRet().open_id);
        // Example: a saved y of 0 or less becomes 92dp, which is 276px at density 3; a saved x is
        // used as is, including 0.
        if (y <= 0) {
            y = DensityUtils.dpToPx(YsdkCore.getInstance().getResourceContext(), 92.0f);
        }
        Point location = new Point(x, y);
        this.iconLayoutParams.x = location.x;
        this.iconLayoutParams.y = location.y;
        Logger2.info("YSDK MyWindowManager", "init x : " + location.x + " , y : " + location.y + " , locationXFromStorage : " + x + " , locationYFromStorage : " + y);
        // The same flag value that setIconPosition uses when interceptTouch is true.
        this.iconLayoutParams.flags = 552;
        return this.iconLayoutParams;
    }

    /**
     * Returns only the menu's landscape check for the given activity.
     */
    public final boolean attachFloatMenu(Activity currentActivity) {
        return this.floatMenu.isLandscapeMode(currentActivity);
    }

    /**
     * Each removal ignores exceptions from views that are not attached. initialized is reset only
     * when an icon existed, and clearing instance means the next getInstance builds a new manager
     * while references to this one keep nulled fields.
     */
    public void closeAllViews() {
        Logger2.info("YSDK MyWindowManager", "closeAllView");
        if (this.iconView != null) {
            this.iconView.getView().setVisibility(View.GONE);
            this.iconView.release();
            try {
                getWindowManager().removeView(this.iconView.getView());
            } catch (Exception e) {
            }
            this.iconView = null;
            this.initialized = false;
        }
        if (this.floatMenu != null) {
            this.floatMenu.setVisibility(View.GONE);
            this.floatMenu.destroy();
            try {
                getWindowManager().removeView(this.floatMenu);
            } catch (Exception e) {
            }
            this.floatMenu = null;
        }
        if (this.floatTabView != null) {
            this.floatTabView.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(this.floatTabView);
            } catch (Exception e) {
            }
            this.floatTabView = null;
        }
        instance = null;
    }

    /**
     * Updates the static flag and, once the positioner exists, pushes the value to it.
     */
    public void setNotchSupport(boolean useNotch) {
        notchEnabled = useNotch;
        if (this.edgeHelper != null) {
            this.edgeHelper.setNotchSupport(notchEnabled);
        }
    }

    public final void setTabs(String[] newTabs) {
        this.floatMenu.setTabTags(newTabs);
    }

    /**
     * Example: "home,float_tab" with current tab id "t9" becomes "home,t9"; without a current tab
     * "float_tab" stays. The menu refresh runs on the main thread, and the status report sends the
     * rewritten string.
     */
    public void updateTabs(String tabs) {
        if (containsFloatTab(tabs)) {
            tabs = tabs.replace("float_tab", this.floatMenu.getCurrentTab() != null ? this.floatMenu.getCurrentTab().getUniqId() : "float_tab");
            BackgroundExecutor.getInstance().executeOnMain(new Runnable() {
                @Override
                public void run() {
                    FloatIconManager.this.floatMenu.refresh();
                }
            });
        }
        String[] tabTitleList = tabs.split(",");
        setTabs(tabTitleList);
        sendStatusReport(tabs);
    }

    /**
     * Exact match on comma-separated entries, so "float_tab " with a trailing space does not
     * count.
     */
    public static boolean containsFloatTab(String tabs) {
        String[] tab = tabs.split(",");
        for (String currentTab : tab) {
            if (currentTab.equals("float_tab")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the current icon params as the restore point before showing the message; the params
     * must already exist.
     */
    public void onMsgItemChanged(MsgItem item) {
        if (this.iconView instanceof BubbleView) {
            this.iconPosition.x = this.iconLayoutParams.x;
            this.iconPosition.y = this.iconLayoutParams.y;
            ((BubbleView) this.iconView).show(item);
        }
    }

    public final void sendStatusReport(String status) {
        UserLoginRet ret = LoginManager.getInstance().getLoginRet();
        // The request takes the open id, access token and platform from the current login result.
        ClearBadgesRequest request = new ClearBadgesRequest(ret.open_id, ret.getAccessToken(), ePlatform.getEnum(ret.platform), status);
        RequestManager.getInstance().send(request);
    }

    /**
     * Returns -1 once closeAllViews has cleared the menu; otherwise the menu decides the index.
     */
    public int getTabIndex(String tabTag) {
        if (this.floatMenu == null) {
            return -1;
        }
        return this.floatMenu.indexOfTab(tabTag);
    }

    public WindowManager.LayoutParams createLayoutParams() {
        // Panel window type, translucent; the short-edges cutout mode is set only above API 28.
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            wl.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        wl.format = PixelFormat.TRANSLUCENT;
        wl.gravity = 51;
        return wl;
    }
}
