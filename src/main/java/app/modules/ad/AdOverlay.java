/*
 * Shows the ad image as a full-screen sub-window over the current activity, with a skip label and
 * a tap target. startCountdown shows the overlay, loads the image asynchronously into it, and on
 * success counts the label down from 2 to 0 and hides the overlay after three seconds; on failure
 * it hides at once. Tapping the image opens the action URL in the external browser, reports the
 * click and hides. The window manager and views are built once and reused by later show calls.
 */
package app.modules.ad;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sdk.core.internal.common.display.DensityUtils;
import app.res.ResourceIdUtil;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.utils.browser.ExternalBrowser;

import java.util.HashMap;
import java.util.Map;

public class AdOverlay {
    public String           imageUrl;
    public String           actionUrl;
    /**
     * Taken lazily from the current activity rather than the application context, which a
     * sub-window needs.
     */
    public WindowManager    mWinMan;
    public ImageView        mImageView;
    public TextView         skipView;
    public RelativeLayout   layout;
    public int              ScreenW;
    public int              ScreenH;

    public AdOverlay(String imageUrl, String actionUrl) {
        this.imageUrl = imageUrl;
        this.actionUrl = actionUrl;
    }

    /**
     * GONE first, then removal only while attached, so a second call after a tap and the timer is
     * harmless; any exception from the window manager is printed, not thrown.
     */
    public final synchronized void hide() {
        try {
            layout.setVisibility(View.GONE);
            if (layout.getParent() != null) {
                mWinMan.removeView(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void show() {

        if (mWinMan == null) {
            mWinMan = (WindowManager) YsdkCore.getInstance()
                    .getActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        // Inflated from the SDK resource context and reused; the skip label's listener is attached
        // only here, once per inflation.
        if (mImageView == null || layout == null || skipView == null) {
            LayoutInflater inflater = LayoutInflater.from(YsdkCore.getInstance().getResourceContext());
            layout = (RelativeLayout) inflater.inflate(ResourceIdUtil.getLayoutId("com_tencent_ysdk_ad"),
                    null);
            mImageView = (ImageView) layout.findViewById(ResourceIdUtil.getId("com_tencent_ysdk_ad_imageView"));
            skipView = (TextView) layout.findViewById(ResourceIdUtil.getId("com_tencent_ysdk_ad_jumpover"));
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        // Screen size is read again on every show, so the overlay follows the current size.
        ScreenW = DensityUtils.getScreenWidth(YsdkCore.getInstance().getContext());
        ScreenH = DensityUtils.getScreenHeight(YsdkCore.getInstance().getContext());
        // A sub-window, so it is attached to the activity's window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.FIRST_SUB_WINDOW);
        lp.height = ScreenH;
        lp.width = ScreenW;
        // An attached layout is updated instead of added again, which the window manager would
        // reject for a view that already has a parent.
        if (layout.getParent() == null) {
            mWinMan.addView(layout, lp);
        } else {
            mWinMan.updateViewLayout(layout, lp);
        }
        layout.setVisibility(View.VISIBLE);
        // Reset on each show; the listener reads the actionUrl field, so it uses this overlay's
        // own URL.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalBrowser.open(YsdkCore.getInstance().getActivity(), actionUrl, 2);
                AdReporter.reportWithUser("YSDK_AD_CLICK_AD", 0, actionUrl, null);
                hide();
            }
        });
    }

    public void startCountdown() {
        // show must come first so mImageView exists as the load target.
        show();
        ImageLoader.load(imageUrl, mImageView, new ImageLoader.ImageCallback() {
            @Override
            public void onSuccess() {
                skipView.setText("跳过 2");
                // new Handler() binds to the calling thread's looper; onSuccess runs from
                // onPostExecute on the UI thread, so all three runnables run there with the
                // timeline 0 s "2", 1 s "1", 2 s "0", 3 s hide.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                        Map<String, String> extraInfo = new HashMap<String, String>();
                        extraInfo.put("ACTION_URL", actionUrl);
                        extraInfo.put("IMAGE_URL", imageUrl);
                        // Sent when the three-second timer fires, whether or not the skip label or
                        // the image was tapped first.
                        AdReporter.reportWithUser("YSDK_AD_JUMP_OVER_AD", 0, "", extraInfo);
                    }
                }, 3000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipView.setText("跳过 0");
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipView.setText("跳过 1");
                    }
                }, 1000);
            }

            @Override
            public void onFailure() {
                hide();
            }
        });
    }

}
