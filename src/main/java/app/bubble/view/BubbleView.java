/*
 * Abstract pill-shaped floating bubble view that shows a message's text beside a floating icon.
 * Positioning, icon, mode, side, mover and binding calls are forwarded to the delegate bubble,
 * while this view keeps its own text, drawing and click handling. show hands the message text to
 * the controller set through setController. The Bubble callbacks expand, collapse, onHidden and
 * reset move the state field among 0 (reset), 1 (shown or expanded), 2 (collapsed) and 3 (hidden).
 * expand widens the text and schedules MSG_COLLAPSE on the handler after two seconds, and any
 * handled touch removes that pending message.
 */
package app.bubble.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.floaticon.anim.Bubble;
import app.floaticon.anim.BubbleAnimator;
import app.floaticon.anim.BubbleController;
import app.floaticon.anim.BubbleMover;
import app.floaticon.anim.BubblePositioner;

import app.sdk.core.internal.common.appinfo.AppInfoUtils;
import app.report.ErrorReporter;
import app.user.LoginManager;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public abstract class BubbleView extends FrameLayout implements Bubble, BubbleController.BubbleListener {

    /**
     * The message expand() sends the handler to collapse the shown message again.
     */
    public static final int MSG_COLLAPSE = 12288;

    /**
     * Drawn first in onDraw, under fillPaint, with the same rounded rectangle; this paint,
     * fillPaint, bounds and handler must all be set before this view draws or handles touches.
     */
    public Paint strokePaint;

    public Paint fillPaint;

    /**
     * Reused rectangle that onDraw rewrites on every draw, shrunk by inset pixels on each side.
     */
    public RectF bounds;

    public int inset;

    /**
     * Its layout width is the expand switch: WRAP_CONTENT after expand, 0 after collapse or
     * onHidden.
     */
    public TextView textView;

    /**
     * 0 reset, 1 shown or expanded, 2 collapsed, 3 hidden.
     */
    public int state = 0;

    public Bubble delegate;

    public BubbleController manager;

    /**
     * Carries the delayed MSG_COLLAPSE; while one is pending, expand does not restart the timer.
     */
    public Handler handler;

    /**
     * Width drawn last; onDraw refreshes it from the layout params except while collapsed, when
     * the value from setContentWidth is drawn instead.
     */
    public int width;

    public int priority;

    /**
     * Message from the last show call; reportClick does nothing while it is null.
     */
    public MsgItem msgItem;

    public void setController(@NonNull BubbleController controller) {
        manager = controller;
        // This view also becomes the controller's listener, so calls run in both directions.
        controller.setListener(this);
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void setContentWidth(int width) {
        this.width = width;
        // Redraws so a collapsed bubble picks up the new width at once.
        invalidate();
    }

    @Override
    public void setAnimator(BubbleAnimator animator) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void relayout() {
        delegate.relayout();
    }

    @Override
    public View getIconView() {
        return delegate.getIconView();
    }

    @Override
    public int getBubbleHeight() {
        return getHeight();
    }

    @Override
    public int getBubbleWidth() {
        return getWidth();
    }

    @Override
    public void release() {

    }

    @Override
    public void markHidden() {
        // Unlike onHidden, this only sets the state and leaves the text width as it is.
        state = 3;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height comes from the layout params, not the measured size. With height 45 and inset 2,
        // the bounds run from 2 to 43 vertically and the radius is ceil(22.5) = 23, giving round
        // ends.
        int height = getLayoutParams().height;
        int width;
        // While collapsed, the stored width wins so setContentWidth can resize the pill without
        // layout params; in every other state the params width is used and remembered.
        if (state != 2) {
            width = getLayoutParams().width;
            this.width = width;
        } else {
            width = this.width;
        }
        bounds.left = inset;
        bounds.top = inset;
        bounds.right = width - inset;
        bounds.bottom = height - inset;
        float radius = (float) Math.ceil(height / 2.0F);
        canvas.drawRoundRect(this.bounds, radius, radius, this.strokePaint);
        canvas.drawRoundRect(this.bounds, radius, radius, this.fillPaint);
    }

    @Override
    public void onHidden() {
        state = 3;
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        // A zero width hides the message text until expand restores WRAP_CONTENT.
        params.width = 0;
        textView.setLayoutParams(params);
    }

    @Override
    public void collapse() {
        // Same shrink as onHidden, but state 2 makes onDraw keep the stored width.
        state = 2;
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.width = 0;
        textView.setLayoutParams(params);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public BubblePositioner getPositioner() {
        return delegate.getPositioner();
    }

    @Override
    public void refresh() {
        delegate.refresh();
    }

    @Override
    public void setActive(boolean active) {
        delegate.setActive(active);
    }

    @Override
    public void setIcon(Bitmap icon) {
        delegate.setIcon(icon);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setMover(BubbleMover mover) {
        delegate.setMover(mover);
    }

    @Override
    public void bindBubble(boolean bind, Bubble bubble) {
        delegate.bindBubble(bind, bubble);
    }

    @Override
    public int getSide() {
        return delegate.getSide();
    }

    @Override
    public void setMode(int mode) {
        delegate.setMode(mode);
    }

    @Override
    public void pause() {

    }

    public void show(MsgItem msgItem) {
        this.msgItem = msgItem;
        if (manager != null) {
            // The state changes only when a controller exists; without one, the message is stored
            // but not shown.
            state = 1;
            manager.show(this, msgItem.getMsgAction().getText());
        }
    }

    @Override
    public void reset() {
        state = 0;
        // Back in state 0, child clicks no longer reach onBubbleClick.
        setText("");
    }

    @Override
    public void expand() {
        state = 1;
        // The state is set first. A pending message means an earlier expand's timer is still
        // running, so the original deadline is kept rather than pushed back.
        if (handler.hasMessages(MSG_COLLAPSE)) {
            return;
        }
        // 展开文字, 2 秒后发送 12288 消息
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(layoutParams);
        handler.sendEmptyMessageDelayed(MSG_COLLAPSE, 2000);
    }

    public void dismiss() {
        if (manager != null) {
            // Without a controller, dismissing does nothing.
            manager.hide(this);
        }
    }

    @Override
    public void onDetached() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 拖动中不处理触摸事件
        if ((manager == null || !manager.isAnimating())) {
            boolean need = super.dispatchTouchEvent(event);
            // Every handled touch, down or up, cancels the pending auto-collapse.
            handler.removeMessages(MSG_COLLAPSE);
            if (need) { //子view已消费
                // A click on a child reaches the controller, if one is set, only once the bubble
                // has left state 0, and only on ACTION_UP.
                if (manager != null && state != 0 && event.getAction() == MotionEvent.ACTION_UP) {
                    manager.onBubbleClick(this);
                }
                return true;
            }
            // Only the release of a touch no child took dismisses and reports. Both branches
            // return true, so the rest of the gesture keeps arriving here.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
                reportClick();
            }
            return true;
        }
        // While the controller animates, the event is refused and the children never see it.
        return false;
    }

    public void setText(String string) {
        textView.setText(string);
    }

    protected BubbleView(Context context) {
        super(context);
    }

    public final void reportClick() {
        if (msgItem == null) {
            return;
        }
        Map<String, String> extraInfos = new HashMap();
        //平台信息
        extraInfos.put("app_name", AppInfoUtils.getAppName(YsdkCore.getInstance().getContext()));
        extraInfos.put("media_type", YsdkCore.getInstance().getMediaType());
        extraInfos.put("media_version", AppInfoUtils.getVersionName(YsdkCore.getInstance().getContext()));
        extraInfos.put("media_channel", YsdkCore.getInstance().getChannel());
        extraInfos.put("log_version", YsdkCore.getInstance().getLogVersion());
        extraInfos.put("bubbleType", Integer.toString(msgItem.getMessageType()));
        UserLoginRet ret = LoginManager.getInstance().getLoginRet();
        // Sent with code 0 and the current time, tagged with the logged-in user's platform and
        // open id.
        ErrorReporter.reportEvent("YSDK_Bubble_Click_For_Close", 0, "bubble show", ret.platform, ret.open_id, extraInfos, System.currentTimeMillis(), true);
    }
}
