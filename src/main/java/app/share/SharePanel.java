/*
 * Inflates the share layout, puts the bitmap into its image view and wraps it in a Dialog whose
 * five buttons each lead to one Listener method. The bitmap must be set before show to appear,
 * while the listener is only read when a button is tapped.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.res.ResourceIdUtil;

/**
 * The share panel: the picture and one button per target. A tap closes the panel and tells the
 * listener which target was chosen.
 */
public class SharePanel {
	public interface Listener {
		void onQqFriend();

		void onQzone();

		void onWxFriend();

		void onWxTimeline();

		void onBbs();
	}

	public final Context context;
	public Bitmap bitmap;
	public Listener listener;
	public Dialog dialog;

	public SharePanel(Context context) {
		this.context = context;
	}

	/**
	 * A screenshot is shown like any other picture.
	 */
	public void setCapture(boolean capture) {
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void show() {
		// Only one panel is kept: a dialog still showing is dismissed before the field points at
		// the new one.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(ResourceIdUtil.getLayoutId("com_tencent_ysdk_share_panel"), null);
		((ImageView) view.findViewById(ResourceIdUtil.getId("com_tencent_ysdk_share_image"))).setImageBitmap(bitmap);
		dialog = new Dialog(context);
		dialog.setContentView(view);
		// Target numbers 0 to 3 pick the QQ and WeChat callbacks; 4, like any other number, falls
		// to the default case and means the board.
		bind(view, "com_tencent_ysdk_share_qq_friend", 0);
		bind(view, "com_tencent_ysdk_share_qzone", 1);
		bind(view, "com_tencent_ysdk_share_wx_friend", 2);
		bind(view, "com_tencent_ysdk_share_wx_timeline", 3);
		bind(view, "com_tencent_ysdk_share_bbs", 4);
		dialog.show();
	}

	public void bind(View panel, String id, final int target) {
		panel.findViewById(ResourceIdUtil.getId(id)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel closes even when no listener is set; the dialog dismissed is whichever
				// one the field holds at the moment of the tap.
				dialog.dismiss();
				if (listener == null) {
					return;
				}
				switch (target) {
					case 0:
						listener.onQqFriend();
						break;
					case 1:
						listener.onQzone();
						break;
					case 2:
						listener.onWxFriend();
						break;
					case 3:
						listener.onWxTimeline();
						break;
					default:
						listener.onBbs();
						break;
				}
			}
		});
	}
}
