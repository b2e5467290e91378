/*
 * Shows the QR-code login layout and leaves the flow to a presenter built for this activity:
 * onCreate starts the scan, Back asks it to cancel, and onDestroy ends the auth before the
 * activity is torn down.
 */
package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.res.ResourceIdUtil;
import b.a.a.a.c.v.e.l.qrlogin.WxQrCodePresenter;

/**
 * The scan-a-QR-code WeChat login screen, for when WeChat is not installed. Back cancels the login.
 */
public class QRActivity extends Activity {
    private IQRCodePresenter presenter;

    public static void enterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdUtil.getLayoutId("com_tencent_ysdk_qrcode"));
        presenter = WxQrCodePresenter.create(this);
        presenter.auth();
    }

    @Override
    public void onBackPressed() {
        // No call to super, so Back does not close the screen by itself; closing is left to the
        // cancel handling.
        presenter.responseAuthCancel();
    }

    @Override
    protected void onDestroy() {
        presenter.endAuth();
        super.onDestroy();
    }
}
