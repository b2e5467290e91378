package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/** The game's screen capture for sharing a screenshot. */
public interface IScreenImageCapturer {
    /**
     * Returns the screenshot bitmap to share.
     */
    Bitmap captureImage();
}
