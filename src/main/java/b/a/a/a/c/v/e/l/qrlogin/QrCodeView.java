/*
 * Holds the QR login screen's image, tip text and progress bar, looked up by resource name. Two
 * flags, loading and hasQrCode, make repeated show or hide calls do nothing. The tip text follows
 * the QR state: it is set when a code is shown, changed on scan and cleared on hide.
 */
package b.a.a.a.c.v.e.l.qrlogin;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.ResourceIdUtil;

public class QrCodeView {
	public ImageView qrCodeImage;
	public TextView tipsText;
	public ProgressBar loadingBar;

	public boolean loading;
	public boolean hasQrCode;

	/**
	 * The activity's content view must already hold these ids, or findViewById returns null and
	 * later calls throw.
	 */
	public QrCodeView(WxQrCodePresenter dependOn) {
		Activity container = dependOn.getActivity();
		Resources res = container.getResources();
		String pkg = container.getPackageName();
		qrCodeImage = container.findViewById(ResourceIdUtil.getId(res, "com_tencent_ysdk_qrCodeIm", pkg));
		tipsText = container.findViewById(ResourceIdUtil.getId(res, "com_tencent_ysdk_tipsTv", pkg));
		loadingBar = container.findViewById(ResourceIdUtil.getId(res, "com_tencent_ysdk_loadingIm", pkg));
	}

	public void showLoading() {
		if (loading) return;
		loading = true;
		loadingBar.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (!loading) return;
		loading = false;
		loadingBar.setVisibility(View.INVISIBLE);
	}

	public void showQrCode(byte[] byteArray) {
		// Only the first code is shown until hideQrCode clears the flag; null bytes are ignored
		// and leave the flag unset.
		if (hasQrCode) return;
		if (byteArray == null)
			return;
		qrCodeImage.setVisibility(View.VISIBLE);
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
				byteArray.length);
		qrCodeImage.setImageBitmap(bitmap);
		hasQrCode = true;
		tipsText.setText("请用手机微信扫描二维码登录");
	}

	public void showScanTip() {
		// Changes the tip only while a code is displayed.
		if (!hasQrCode) return;
		tipsText.setText("请在手机上完成授权操作");
	}

	public void hideQrCode() {
		if (!hasQrCode) return;
		hasQrCode = false;
		qrCodeImage.setVisibility(View.INVISIBLE);
		tipsText.setText("");
	}
}
