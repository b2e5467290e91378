/*
 * Receives pushed messages, sends bubble-type ones straight to the floating icon and queues the
 * rest, then shows the queue one dialog at a time. onPush and reset post their work to the
 * handler, and showNext schedules each show there after the item's delay. Every way of closing a
 * dialog ends in its dismiss listener, which reports the time on screen and calls showNext; when
 * the queue runs dry the observers are told.
 */
package app.msgbox.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.icon.bubble.ShowBubbleCommand;
import app.res.ResourceIdUtil;
import sdk.base.lib.core.common.log.Logger2;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.j.Observer;
import com.tencent.ysdk.shell.framework.utils.browser.ExternalBrowser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The UI side of the message box: queues the pushed items and shows them one at a time as a
 * dialog, each after its own delay, the next once the current one is closed.
 */
public class MsgBoxScheduler implements MsgBoxPushListener
{
    /**
     * The show_type of a message shown as a bubble on the floating icon; the others are dialogs.
     */
    public static final int SHOW_TYPE_BUBBLE = 1;

    /**
     * Notified each time showNext finds the queue empty.
     */
    public final List<Observer> observers = new ArrayList<Observer>();

    public final LinkedList<MsgItem> queue = new LinkedList<MsgItem>();

    /**
     * onPush, reset and each delayed show run on this looper, so queue and field changes happen in
     * one order.
     */
    public final Handler handler = new Handler(YsdkCore.getInstance().getLooper(0));

    /**
     * The item being waited for or shown; null while nothing is on screen.
     */
    public MsgItem currentItem;

    /**
     * The dialog on screen; the dismiss listener moves on only while this still points at its own
     * dialog.
     */
    public Dialog dialog;

    /**
     * Time the current dialog appeared, in milliseconds, used for the seconds reported on
     * dismissal.
     */
    public long shownAt;

    @Override
    public void addObserver(Observer observer)
    {
        observers.add(observer);
    }

    @Override
    public void onPush(final MsgItem msgItem)
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                // The controller lowers the remaining count before delivery: below zero the
                // item has been shown as often as it may be.
                if (msgItem == null || msgItem.getShowFrequency() < 0)
                {
                    return;
                }
                // A bubble goes on the floating icon at once, beside the dialogs' queue.
                if (msgItem.getShowType() == SHOW_TYPE_BUBBLE)
                {
                    new ShowBubbleCommand(msgItem).execute();
                    return;
                }
                queue.add(msgItem);
                // Starts the chain only when idle; otherwise the item waits for the current dialog
                // to be dismissed.
                if (currentItem == null)
                {
                    showNext();
                }
            }
        });
    }

    public void showNext()
    {
        // currentItem is set even to null, which marks the scheduler idle for the next onPush.
        final MsgItem item = queue.poll();
        currentItem = item;
        if (item == null)
        {
            for (Observer observer : observers)
            {
                observer.update();
            }
            return;
        }
        // Waits the item's seconds times 1000, with negatives clamped: 3 waits 3000 ms, -5 shows
        // at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // A reset or a newer item since scheduling changes currentItem, so this stale show
                // is dropped.
                if (currentItem == item)
                {
                    show(item);
                }
            }
        }, Math.max(0, item.getShowDelaySec()) * 1000L);
    }

    public void show(final MsgItem item)
    {
        final Activity activity = YsdkCore.getInstance().getActivity();
        // Without a live activity the item is skipped, not retried, and the queue moves on.
        if (activity == null || activity.isFinishing())
        {
            Logger2.warn("YSDK MSGBOX", "no activity to show message " + item.getMessageId());
            showNext();
            return;
        }
        View view = LayoutInflater.from(activity).inflate(ResourceIdUtil.getLayoutId("com_tencent_ysdk_msgbox"), null);
        ((TextView) view.findViewById(ResourceIdUtil.getId("com_tencent_ysdk_msgbox_title"))).setText(item.getTitle());
        ((TextView) view.findViewById(ResourceIdUtil.getId("com_tencent_ysdk_msgbox_text"))).setText(item.getText());
        Button jump = (Button) view.findViewById(ResourceIdUtil.getId("com_tencent_ysdk_msgbox_button"));
        Button close = (Button) view.findViewById(ResourceIdUtil.getId("com_tencent_ysdk_msgbox_close"));

        // The push button url wins and the h5 url is the fallback; with neither, the jump button
        // is hidden.
        final String url = !TextUtils.isEmpty(item.getPushButtonUrl()) ? item.getPushButtonUrl() : item.getH5Url();
        if (TextUtils.isEmpty(url))
        {
            jump.setVisibility(View.GONE);
        } else
        {
            // Falls back to a string resource when the item gives no label.
            jump.setText(TextUtils.isEmpty(item.getPushButtonText())
                    ? activity.getString(ResourceIdUtil.getStringId("com_tencent_ysdk_msgbox_open"))
                    : item.getPushButtonText());
        }

        final Dialog shown = new Dialog(activity);
        shown.setContentView(view);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MsgBoxReporter.reportClickToJump(item.getMessageId(), item.getBussinessId());
                ExternalBrowser.open(activity, url, 2);
                // Dismissing runs the dismiss listener, which reports and moves to the next item.
                shown.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The close button reports exit type 0; a cancel by back key or outside touch
                // reports 1 below, and both then reach the dismiss listener.
                MsgBoxReporter.reportClickToExit(item.getMessageId(), item.getBussinessId(), 0);
                shown.dismiss();
            }
        });
        shown.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d)
            {
                MsgBoxReporter.reportClickToExit(item.getMessageId(), item.getBussinessId(), 1);
            }
        });
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d)
            {
                // Whole seconds, truncated: 2.9 s on screen reports 2.
                int seconds = (int) ((System.currentTimeMillis() - shownAt) / 1000L);
                MsgBoxReporter.reportPageOut(item.getMessageId(), item.getBussinessId(), seconds);
                // reset clears dialog before dismissing, so a dialog closed by reset still reports
                // but starts no next item.
                if (dialog == shown)
                {
                    dialog = null;
                    showNext();
                }
            }
        });
        dialog = shown;
        // Stamped just before show so the reported time covers the whole stay on screen.
        shownAt = System.currentTimeMillis();
        shown.show();
        MsgBoxReporter.reportPageIn(item.getMessageId(), item.getBussinessId());
    }

    /**
     * Drops every waiting item and closes the one on screen.
     */
    public void reset()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                // Clearing currentItem also voids any show still waiting out its delay.
                queue.clear();
                currentItem = null;
                Dialog shown = dialog;
                dialog = null;
                if (shown != null)
                {
                    shown.dismiss();
                }
            }
        });
    }
}
