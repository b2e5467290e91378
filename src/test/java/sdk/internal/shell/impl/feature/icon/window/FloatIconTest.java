/*
 * Tests the floating icon: its drag-to-remove flow, its menu, its message bubble, and the helpers
 * they use. Everything runs under Robolectric, with the backend server answering HTTP and
 * collecting reports. setUp clears the static singletons for modules, login listeners, the icon
 * manager and the menu config, so each test starts fresh. Tests that need the icon call
 * loginAndShowIcon first, which logs in as a guest and polls the main looper until the icon's view
 * is added as a window. Windows are observed through the window manager shadow's view list. Some
 * tests send synthetic MotionEvents; others call the manager's touchCallback directly to skip
 * gesture handling. Requests and reports are checked by polling server.paths() and
 * server.reports().
 */
package sdk.internal.shell.impl.feature.icon.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;
import static testsupport.MainLooper.waitForAsClockRuns;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.bubble.view.BubbleView;
import app.floaticon.anim.BubbleReporter;
import app.floaticon.anim.CloseListener;
import app.icon.bubble.ShowBubbleCommand;
import app.icon.menu.MenuConfig;
import app.icon.menu.MenuItem;
import app.icon.menu.MenuItemView;
import app.icon.menu2.IconMenuResponse;
import app.sdk.core.internal.common.display.DensityUtils;
import app.modules.ModuleManager;
import app.user.LoginManager;

import com.game.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AvatarCache;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.config.ConfigWriter;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import backend.BackendServer;
import sdk.internal.shell.impl.feature.icon.util.IconEdgeUtils;
import sdk.internal.shell.impl.feature.icon.window.menu.bubble.IconBubble;
import sdk.plugin.impl.core.base.http.JsonResponse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatIconTest {
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        server.configure();
        ConfigWriter.getInstance().saveConfig(new JSONObject().put("WX_APP_ID", "wx1101").toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YsdkCore.getInstance().onFirstActivityCreated(activity);
        ModuleManager.instance = null;
        LoginManager.listeners.clear();
        // Both static instances are cleared so an icon manager or menu from an earlier test in the
        // same JVM is not reused.
        FloatIconManager.instance = null;
        MenuConfig.instance = null;
    }

    /**
     * The views currently added through the activity's window manager, read from its
     * ShadowWindowManagerImpl; a view in this list is being shown as a window.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private boolean reported(String event) {
        return server.reports().stream().anyMatch(r -> event.equals(r.get("event")));
    }

    /** Logs in as a guest and waits until the icon of the backend's menu shows. */
    private FloatIconManager loginAndShowIcon() throws Exception {
        ModuleManager.getInstance().loadDefaultModules();
        FloatingWindowManager.getInstance().show(activity);
        YSDKApi.login(ePlatform.Guest);
        // The three conditions are checked in order, so the icon view is only read once the
        // manager exists and the view is only looked up once it is set.
        waitFor(() -> FloatIconManager.instance != null && FloatIconManager.instance.iconView != null
                && windows().contains(FloatIconManager.instance.iconView.getView()));
        return FloatIconManager.instance;
    }

    /**
     * Builds a single-pointer event whose down time and event time are both now, with meta state
     * 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void loginShowsTheIconWithTheBackendMenu() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        // The three items come from the backend's answer to the menu request checked on the next
        // line.
        assertEquals(3, MenuConfig.getInstance().getItems().size());
        assertTrue(server.paths().contains("/icon/myapp_game_assist_menu"));
        // The backend puts a red point on the first item.
        assertEquals(View.VISIBLE, manager.iconView.getView().getVisibility());
        assertTrue(MenuConfig.getInstance().hasRedPoint());
        waitFor(() -> reported("YSDK_Icon_SHOW_ICON"));
        // The icon's picture is loaded asynchronously, so the test polls until the ImageView has a
        // drawable.
        waitFor(() -> ((ImageView) manager.iconView.getIconView()).getDrawable() != null);
    }

    @Test
    public void aTabChosenOrTheMenuStateSetBeforeTheFirstShowLeavesTheIconToShow() throws Exception {
        // Both calls are made before any login or icon exists; the test passes if loginAndShowIcon
        // still sees the icon added as a window afterwards.
        FloatIconManager.getInstance().onTabSelected(0);
        FloatIconManager.getInstance().setFloatMenuState(true);
        loginAndShowIcon();
    }

    @Test
    public void draggedIconSnapsHalfOverTheNearestEdge() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        View icon = manager.iconView.getView();
        int width = manager.iconView.getWidth();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        // The icon is moved to 30 pixels short of the screen's right side and released there.
        touch(icon, MotionEvent.ACTION_MOVE, screenWidth - 30, 0);
        touch(icon, MotionEvent.ACTION_UP, screenWidth - 30, 0);
        // One second of looper time lets the snap after the release finish before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Side 1 is the value computeEdge returns for a position near the right side, as the next
        // test shows.
        assertEquals(1, manager.iconView.getSide());
        int navigationBar = DensityUtils.getNavigationBarHeight(activity);
        // The icon's centre sits on the right edge, less the navigation bar. For example, with a
        // 1080-pixel screen, no navigation bar and a 100-pixel icon, x is 1080 - 0 - 50 = 1030.
        // width / 2 uses integer division.
        assertEquals(screenWidth - navigationBar - width / 2, manager.getIconLayoutParams().x);
    }

    @Test
    public void edgeIsTheNearestSideOfTheScreen() {
        View view = new View(activity);
        view.layout(0, 0, 100, 100);
        Rect screen = new Rect(0, 0, 1000, 2000);
        // The view is 100 by 100 in a 1000 by 2000 screen. Each of these points lies close to one
        // side, and the expected results map 0 to left, 1 to right, 2 to top and 3 to bottom.
        assertEquals(0, IconEdgeUtils.computeEdge(view, 10, 900, screen));
        assertEquals(1, IconEdgeUtils.computeEdge(view, 880, 900, screen));
        assertEquals(2, IconEdgeUtils.computeEdge(view, 400, 10, screen));
        assertEquals(3, IconEdgeUtils.computeEdge(view, 400, 1890, screen));
        // A tie between left and top goes to the left.
        assertEquals(0, IconEdgeUtils.computeEdge(view, 0, 0, screen));
    }

    @Test
    public void iconDroppedOnTheRemoveTargetAsksThenCloseHidesAndStillUseRestores() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        View icon = manager.iconView.getView();
        int[] cancels = {0};
        // The real listener is wrapped so cancels can be counted while both answers still reach it
        // unchanged.
        CloseListener answer = manager.closeCallback;
        manager.closeCallback = new CloseListener() {
            public void reportCancel() {
                cancels[0]++;
                answer.reportCancel();
            }

            public void reportConfirm() {
                answer.reportConfirm();
            }
        };
        // Stores a close count of 3 for the logged-in open_id before the drag begins.
        BubbleReporter.setCloseCount(LoginManager.getInstance().getLoginRet().open_id, 3);
        manager.touchCallback.onDragStart();
        manager.touchCallback.onDragMove(0, 300);
        // Starting a drag and moving adds the remove target, floatTabView, as a window.
        assertTrue(windows().contains(manager.floatTabView));
        // The looper is idled so the target is laid out before its screen bounds are read.
        shadowOf(Looper.getMainLooper()).idle();
        Rect target = manager.floatTabView.getScreenBounds();
        manager.touchCallback.onDragMove(target.left, target.top);
        shadowOf(Looper.getMainLooper()).idle();
        // The icon is dropped on the target's top-left corner, which counts as over the target.
        manager.touchCallback.onDragEnd(target.left, target.top, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Dropping on the target opens a confirmation dialog instead of closing the icon at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Cancelling keeps the icon visible and reaches the wrapped listener exactly once.
        dialog.findViewById(R.id.com_tencent_ysdk_icon_cancel_close).performClick();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(1, cancels[0]);
        // Back keeps the icon too.
        dropOn(manager, target);
        // cancel() is what the back key triggers on a dialog; idling lets the dismissal run before
        // the check.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, icon.getVisibility());

        dropOn(manager, target);
        // The user ticks "don't show again" before closing.
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_ll_close_floating_ball_not_tips).performClick();
        // Confirming hides the icon, and the close report's ext JSON records the ticked box as
        // chooseNoTips "true".
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_icon_confirm_close).performClick();
        assertEquals(View.GONE, icon.getVisibility());
        waitFor(() -> server.reports().stream().anyMatch(r -> "YSDK_Icon_Close_Window_Close".equals(r.get("event"))
                && r.get("ext").contains("\"chooseNoTips\":\"true\"")));
    }

    @Test
    public void tapOpensTheMenuWithTabsNicknameAndTheFirstPage() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        // The user's avatar and nickname as the user module cached them (a picture the backend serves).
        AvatarCache.getInstance().setAvatar(LoginManager.getInstance().getLoginRet().open_id, "Nick",
                MenuConfig.getInstance().getItems().get(2).getPicUrl());
        // Calls the click handler directly rather than sending touch events.
        manager.touchCallback.onClick(manager.iconView.getView());
        assertTrue(windows().contains(manager.floatMenu));
        assertEquals("Nick", manager.floatMenu.nickNameView.getText().toString());
        // The icon is hidden while the menu window is shown.
        assertEquals(View.GONE, manager.iconView.getView().getVisibility());
        assertEquals(3, manager.floatMenu.tabContainer.getChildCount());
        // Each tab shows its picture, the selected one its highlighted picture.
        for (int i = 0; i < 3; i++) {
            ImageView tabIcon = ((MenuItemView) manager.floatMenu.tabContainer.getChildAt(i)).icon;
            // Each tab picture loads on its own, so the test polls per tab; a fresh tabIcon in
            // each iteration lets the lambda capture it.
            waitFor(() -> tabIcon.getDrawable() != null);
        }
        waitFor(() -> manager.floatMenu.messageIcon.getDrawable() != null);
        String first = MenuConfig.getInstance().getItems().get(0).getJumpUrl();
        // startsWith allows parameters appended to the jump URL; String.valueOf turns a null,
        // before anything has loaded, into a string that never matches.
        waitFor(() -> String.valueOf(lastUrl(manager)).startsWith(first));
    }

    @Test
    public void aTabPictureShowsAndItsStreamIsClosed() throws Exception {
        // A 4 by 4 PNG written to a temp file serves as a tab picture that can be read through a
        // file URI.
        File file = File.createTempFile("tab", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MenuItem item = new MenuItem(new JSONObject());
        // After the download the bitmap is set in lightBitmap.
        item.downloadImage(new ImageView(activity), false, file.toURI().toString());
        assertNotNull(item.lightBitmap);
        // Linux lists each open descriptor of the process as a link under /proc/self/fd; none may
        // still resolve to the picture's file once the bitmap is read.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(file.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void anEmptyMenuPreloadsNoTab() throws Exception {
        // With no items set, preloadTabUrl and the idle work it schedules must complete without
        // throwing; the test has no assertion beyond that.
        MenuConfig.getInstance().setItems(new ArrayList<MenuItem>());
        FloatIconManager.getInstance().floatMenu.preloadTabUrl();
        // The looper runs its idle handlers once a message has run.
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Repeats the drop without the first move, reusing the target bounds the caller already read
     * while the target was shown.
     */
    private static void dropOn(FloatIconManager manager, Rect target) {
        manager.touchCallback.onDragStart();
        manager.touchCallback.onDragMove(target.left, target.top);
        shadowOf(Looper.getMainLooper()).idle();
        manager.touchCallback.onDragEnd(target.left, target.top, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the inner WebView's last loaded URL, or null if the menu has loaded nothing yet.
     */
    private static String lastUrl(FloatIconManager manager) {
        android.webkit.WebView page = (android.webkit.WebView) manager.floatMenu.webView.getWebView().getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void tabClickLoadsItsPageAndClearsItsRedPoint() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        manager.touchCallback.onClick(manager.iconView.getView());
        MenuItem second = MenuConfig.getInstance().getItems().get(1);
        manager.floatMenu.tabContainer.getChildAt(1).performClick();
        // startsWith again allows parameters appended to the tab's jump URL.
        assertTrue(lastUrl(manager).startsWith(second.getJumpUrl()));
        // The page tells the menu which red points it showed.
        android.webkit.WebView page = (android.webkit.WebView) manager.floatMenu.webView.getWebView().getChildAt(0);
        // The page's bridge call reports which tab red points it showed, which makes the SDK send
        // a /msg/clean_badges request to the backend.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsb://updateTabs?tabs=float_tab");
        waitFor(() -> server.paths().contains("/msg/clean_badges"));
    }

    @Test
    public void menuClosesByItsCloseControlTheEmptyAreaAndBack() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        // null stands for the back key, handled in the loop's else branch; the menu is reopened
        // before each close.
        View[] closers = {manager.floatMenu.closeButton, manager.floatMenu.emptyArea, null};
        for (View closer : closers) {
            manager.touchCallback.onClick(manager.iconView.getView());
            assertTrue(windows().contains(manager.floatMenu));
            if (closer != null) {
                closer.performClick();
            } else {
                manager.floatMenu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                // One second of looper time lets the close finish after the key event.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
            assertFalse(windows().contains(manager.floatMenu));
            assertEquals(View.VISIBLE, manager.iconView.getView().getVisibility());
        }
        waitFor(() -> reported("YSDK_Icon_FLOAT_CLOSE"));
    }

    @Test
    public void loginMessageBubbleShowsOnTheIconAtMostOncePerFiveSeconds() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        // The icon view is a BubbleView, so the bubble's text and state are read from it directly.
        BubbleView bubble = (BubbleView) manager.iconView;
        String text = "Gift for " + LoginManager.getInstance().getLoginRet().open_id;
        // The message box asks 3 s after the login; the backend's show_type 1 message is the bubble.
        waitForAsClockRuns(() -> text.equals(bubble.textView.getText().toString()));
        assertEquals(text, bubble.textView.getText().toString());
        // Once the first bubble has expanded and collapsed again, a second within 5 s is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // 3 is the state getState reports once the bubble has expanded and collapsed again.
        assertEquals(3, bubble.getState());
        MsgItem item = new MsgItem();
        item.setPushButtonText("Second");
        item.setPushButtonUrl("http://127.0.0.1/gift");
        // The second bubble is pushed straight through ShowBubbleCommand; the unchanged text shows
        // it was dropped.
        new ShowBubbleCommand(item).execute();
        assertEquals(text, bubble.textView.getText().toString());
    }

    @Test
    public void aTapOnAnExpandedBubbleWithoutControllerIsTaken() {
        // A bubble with a null controller is expanded and tapped; the tap must be handled without
        // changing the state from 1.
        IconBubble bubble = new IconBubble(activity, null);
        bubble.expand();
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, bubble.getState());
    }

    @Test
    public void aLogoutWhileTheBubbleShowsTakesItsTimedCollapseAlong() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        BubbleView bubble = (BubbleView) manager.iconView;
        // The bubble is waited on until its state is 1 with no animation running.
        waitForAsClockRuns(() -> bubble.getState() == 1 && !bubble.manager.isAnimating());
        YSDKApi.logout();
        // Three seconds of looper time passes after the logout. The bubble window is gone, and its
        // state is still 1, so no timed collapse ran on it after the logout.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(windows().contains(bubble));
        assertEquals(1, bubble.getState());
    }

    @Test
    public void tapOnAShownBubbleOpensItsUrlAndTheIconReturnsToItsSize() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        BubbleView bubble = (BubbleView) manager.iconView;
        // The width is read before the bubble expands; the expanded bubble makes the icon's layout
        // wider.
        int size = manager.getIconLayoutParams().width;
        waitForAsClockRuns(() -> bubble.getState() == 1 && !bubble.manager.isAnimating());
        assertTrue(manager.getIconLayoutParams().width > size);
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Tapping the bubble starts an intent whose data is the message action's URL, and does not
        // open the menu.
        android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(bubble.msgItem.getMsgAction().getUrl(), opened.getDataString());
        assertFalse(windows().contains(manager.floatMenu));
        assertEquals(size, manager.getIconLayoutParams().width);

        // The plain icon's tap still opens the menu, and opens no URL.
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(windows().contains(manager.floatMenu));
        // The bubble's intent was already taken off the queue above, so null means this second tap
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedLoginRemovesTheIcon() throws Exception {
        FloatIconManager manager = loginAndShowIcon();
        View icon = manager.iconView.getView();
        // A failed result is built by hand and sent to every registered login listener, without
        // going through the backend.
        UserLoginRet failed = new UserLoginRet();
        failed.ret = 1;
        failed.flag = 1001;
        for (app.cloud.login.LoginListener listener : LoginManager.getListeners()) {
            listener.OnLoginNotify(failed);
        }
        // icon was taken before the failure, so this check holds even if the manager's iconView
        // changes.
        waitFor(() -> !windows().contains(icon));
        waitFor(() -> reported("YSDK_Icon_REMOVE_ICON"));
    }

    @Test
    public void redPointShowsForTheConfigFlagOrAnUnseenItem() throws Exception {
        loginAndShowIcon();
        MenuConfig config = MenuConfig.getInstance();
        MenuItem first = config.getItems().get(0);
        config.setHasNew(true);
        assertTrue(config.hasRedPoint());
        config.setHasNew(false);
        // With the flag cleared, the red point still shows because the first item has not yet been
        // recorded as seen.
        assertTrue(config.hasRedPoint());
        // Recording the item's own last timestamp as seen clears the red point.
        ExposureTracker.updateState(first.getId(), first.getLastTs());
        assertFalse(config.hasRedPoint());
        // An older seen timestamp does not bring it back. For example, a lastTs of "1700" gives
        // "1699". lastTs must be numeric text, or Long.parseLong throws.
        ExposureTracker.updateState(first.getId(), String.valueOf(Long.parseLong(first.getLastTs()) - 1));
        assertFalse(config.hasRedPoint());
    }

    @Test
    public void menuResponseKeepsOnlyValidShownItems() throws Exception {
        // The template takes the id suffix and show_me as its two %d values; org.json accepts the
        // single quotes.
        String item = "{'uniq_id':'u%d','title':'T','jmp_url':'http://p','pic_url':'http://i','red_point':{'show_me':%d}}";
        // u1 is shown, u2 has show_me 0, and u3 has an empty title; only u1 may remain.
        JSONObject body = new JSONObject("{'ret':0,'data':{'static':{'icon_can_be_showed':1,'menu_tag':'tag7',"
                + "'menu_list':[" + String.format(item, 1, 1) + "," + String.format(item, 2, 0) + ","
                + "{'uniq_id':'u3','title':'','jmp_url':'http://p','pic_url':'http://i','red_point':{'show_me':1}}]}}}");
        IconMenuResponse response = new IconMenuResponse();
        response.handleSuccess(200, new JsonResponse(body));
        assertEquals(1, response.menuItems.size());
        assertEquals("u1", ((MenuItem) response.menuItems.get(0)).getUniqId());
        assertTrue(response.iconCanBeShowed);
        // SimpleMenuItem.toJson writes the items under a "menuItem" array, with the title as
        // iconName.
        assertEquals("T", new JSONObject(MenuItem.SimpleMenuItem.toJson(response.menuItems))
                .getJSONArray("menuItem").getJSONObject(0).getString("iconName"));
        // Applying the response keeps its menu_tag as the menu's request parameter.
        MenuConfig.getInstance().applyConfig(response);
        assertEquals("tag7", MenuConfig.getInstance().getRequestParam());

        IconMenuResponse hidden = new IconMenuResponse();
        // icon_can_be_showed 0 drops every item, even a valid one with show_me 1.
        hidden.handleSuccess(200, new JsonResponse(new JSONObject(
                "{'ret':0,'data':{'static':{'icon_can_be_showed':0,'menu_list':[" + String.format(item, 1, 1) + "]}}}")));
        assertFalse(hidden.iconCanBeShowed);
        assertEquals(0, hidden.menuItems.size());
    }
}
