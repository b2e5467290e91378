package com.tencent.ysdk.module.user.impl.wx.qrcode;

/**
 * The QR-code login screen's presenter: start the scan, answer a cancel, stop.
 */
public interface IQRCodePresenter {
    void auth();

    /**
     * Called on back press; endAuth follows when the screen is destroyed.
     */
    void responseAuthCancel();

    void endAuth();
}
