/*
 * Shows a full-screen confirmation dialog when the user closes the floating icon, and records each
 * choice per open_id through BubbleReporter. Confirming reports a close, raises the stored close
 * count and notifies the listener. The cancel button, Back or an outside tap instead restores the
 * icon position, reports "still use" and notifies cancel. From the third close onward a "no tips"
 * toggle is shown; if it is checked when a choice is made, the stored flag makes needsCloseDialog
 * return false.
 */
package sdk.ui.iconclose;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import sdk.base.lib.core.common.log.Logger2;
import app.res.ResourceIdUtil;
import app.floaticon.anim.BubbleReporter;
import app.floaticon.anim.CloseListener;
import app.icon.menu.MenuConfig;
import app.report.ErrorReporter;
import app.user.LoginManager;
import com.tencent.ysdk.shell.framework.YsdkCore;
import sdk.internal.shell.impl.feature.icon.window.FloatIconManager;

import java.util.HashMap;
import java.util.Map;

public class IconCloseDialog extends Dialog {
    /**
     * Checkbox drawables and text colours that applyNoTipsState swaps as the toggle changes.
     */
    @DrawableRes private int selectedIconRes;
    @DrawableRes private int normalIconRes;
    @ColorInt private int dimTextColor;
    @ColorInt private int brightTextColor;
    /**
     * Starts false for each dialog and is read when a choice is made, to decide whether the
     * no-tips flag is saved.
     */
    private boolean noTipsChecked;
    private View noTipsLayout;
    private ImageView closeIcon;
    private TextView closeIconText;
    private CloseListener listener;

    public IconCloseDialog(@NonNull Context context, CloseListener listener) {
        super(context);
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
        this.listener = listener;
        this.selectedIconRes = ResourceIdUtil.getDrawableId("com_tencent_ysdk_icon_close_check_box_selected");
        this.normalIconRes = ResourceIdUtil.getDrawableId("com_tencent_ysdk_icon_close_check_box_normal");
        this.dimTextColor = Color.parseColor("#a6ffffff");
        this.brightTextColor = Color.parseColor("#ffffffff");
    }

    //构建上报数据，包含不再提示框状态和图标来源
    private Map<String, String> buildParams(int count) {
        Map<String, String> map = new HashMap<>();
        // The threshold matches the visibility check in bindViews, so the report shows the box as
        // shown exactly when it was. A count of 2 gives showNoTipsBox "false" and chooseNoTips
        // "null"; a count of 3 gives "true" and the current checked state.
        if (count < 3) {
            map.put("showNoTipsBox", "false");
            map.put("chooseNoTips", "null");
        } else {
            map.put("showNoTipsBox", "true");
            map.put("chooseNoTips", String.valueOf(noTipsChecked));
        }
        map.put("icon_source", String.valueOf(MenuConfig.getInstance().getMenuType()));
        return map;
    }

    //立即关闭结果上报
    private void reportCloseResult() {
        // The count is read before it is raised, so the report reflects the dialog as it was
        // shown. With a stored 2, the report says no box was shown and 3 is saved, so the next
        // dialog shows the toggle.
        int count = BubbleReporter.getCloseCount(LoginManager.getInstance().getLoginRet().open_id);
        Map<String, String> map = buildParams(count);
        map.put("closeResult", "close");
        BubbleReporter.setCloseCount(LoginManager.getInstance().getLoginRet().open_id, ++count);
        if (noTipsChecked) {
            BubbleReporter.setNoTipsFlag(LoginManager.getInstance().getLoginRet().open_id, 1);
        }
        ErrorReporter.reportEvent("YSDK_Icon_Close_Window_Close", 0, "icon close window close", map, System.currentTimeMillis(), true);
    }

    //仍然使用结果上报
    private void reportStillUse() {
        // Unlike a close, this path leaves the close count unchanged; an exception from restoring
        // the icon or reporting is only logged.
        try {
            int count = BubbleReporter.getCloseCount(LoginManager.getInstance().getLoginRet().open_id);
            Map<String, String> map = buildParams(count);
            map.put("closeResult", "stillUse");
            FloatIconManager.getInstance().restoreIconPosition();
            //保存不再提示状态
            if (noTipsChecked) {
                BubbleReporter.setNoTipsFlag(LoginManager.getInstance().getLoginRet().open_id, 1);
            }
            ErrorReporter.reportEvent("YSDK_Icon_Close_Window_Close", 0, "icon close window close", map, System.currentTimeMillis(), true);
        } catch (Exception e) {
            Logger2.info("YSDK.IconCloseDialog", e.getLocalizedMessage());
        }
    }

    //弹窗展示上报
    private void reportExposure() {
        Map<String,String> map = new HashMap<>();
        map.put("icon_source", String.valueOf(MenuConfig.getInstance().getMenuType()));
        ErrorReporter.reportEvent("YSDK_Icon_Close_Window_Exposure", 0, "icon close window show", map, System.currentTimeMillis(), true);
    }

    //初始化弹窗窗口属性
    private void setupWindow() {
        // Outside taps also cancel, so Back and a tap outside both go through onCancel below.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Back or a tap outside keeps the icon, as "still use" does.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reportStillUse();
                if (listener != null) {
                    listener.reportCancel();
                }
            }
        });
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d9000000")));
            // requestFeature must come before setContentView, which is why onCreate calls this
            // method first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setAttributes(windowParams);
            window.setGravity(Gravity.CENTER);
        }
    }

    private boolean isNoTipsChecked() {
        return noTipsChecked;
    }

    //设置是否勾选不在提示标记
    private boolean setNoTipsChecked(boolean noTipsChecked) {
        this.noTipsChecked = noTipsChecked;
        return noTipsChecked;
    }

    //绑定控件与控制逻辑
    private void bindViews() {
        // Reporting runs before dismiss and the listener call, so the stored count and flag are
        // already updated when the listener reacts.
        findViewById(ResourceIdUtil.getId("com_tencent_ysdk_icon_confirm_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCloseResult();
                IconCloseDialog.this.dismiss();
                if (listener != null) {
                    listener.reportConfirm();
                }
            }
        });

        findViewById(ResourceIdUtil.getId("com_tencent_ysdk_icon_cancel_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportStillUse();
                IconCloseDialog.this.dismiss();
                if (listener != null) {
                    listener.reportCancel();
                }
            }
        });

        closeIcon = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_close_icon"));
        closeIconText = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_close_icon_text"));

        noTipsLayout = findViewById(ResourceIdUtil.getId("com_tencent_ysdk_ll_close_floating_ball_not_tips"));
        // Each tap flips the checked state and restyles the icon and text; nothing is stored until
        // a choice button or cancel runs.
        noTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = setNoTipsChecked(!isNoTipsChecked());
                applyNoTipsState(result);
                try{
                    int count = BubbleReporter.getCloseCount(LoginManager.getInstance().getLoginRet().open_id);
                    Map<String, String> map = buildParams(count);
                    map.put("chooseNoTips", String.valueOf(isNoTipsChecked()));
                } catch (Exception e) {
                    ErrorReporter.reportException(null, e);
                    Logger2.error("YSDK.IconCloseDialog", e);
                }
            }
        });
        //关闭次数达到3次时显示不再提示选项
        if (BubbleReporter.getCloseCount(LoginManager.getInstance().getLoginRet().open_id) >= 3) {
            noTipsLayout.setVisibility(View.VISIBLE);
        }
        // 弹窗展示上报
        reportExposure();
    }

    private void applyNoTipsState(boolean result) {
        // Checked uses the selected drawable with the bright colour; unchecked uses the normal
        // drawable with the dim colour.
        if (result) {
            closeIcon.setImageResource(selectedIconRes);
            closeIconText.setTextColor(brightTextColor);
        } else {
            closeIcon.setImageResource(normalIconRes);
            closeIconText.setTextColor(dimTextColor);
        }
    }

    public static boolean needsCloseDialog() {
        // True unless the current open_id has stored the no-tips flag 1; any other stored value
        // still shows the dialog.
        return BubbleReporter.getNoTipsFlag(LoginManager.getInstance().getLoginRet().open_id) != 1;
    }

    /*
     * 设置窗口全屏及刘海屏适配逻辑
     */
    private void setupFullscreen() {
        try {
            Window win = getWindow();
            if (win != null) {
                // Hides the status bar and removes decor padding, so the window background covers
                // the whole screen.
                win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                win.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                //刘海屏适配
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    lp = win.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    win.setAttributes(lp);
                    // 全屏代码
                    win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        View pop = LayoutInflater.from(YsdkCore.getInstance().getContext()).inflate(ResourceIdUtil.getLayoutId("com_tencent_ysdk_icon_close_pop_view"), null);
        // The popup keeps its own size and is centred in the full-screen window.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        setContentView(pop, lp);
        setupFullscreen();
        // Bound after setContentView because findViewById needs the inflated content; bindViews
        // also sends the exposure report, so each onCreate counts as one showing.
        bindViews();
    }

}
