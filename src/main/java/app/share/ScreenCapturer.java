package app.share;

import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * Holds the game's screen capture; capturing without one registered fails.
 */
public class ScreenCapturer {
	public IScreenImageCapturer capturer;

	public void setCapturer(IScreenImageCapturer capturer) {
		this.capturer = capturer;
	}

	/**
	 * Throws IllegalStateException until setCapturer has been given a non-null capturer.
	 */
	public Bitmap capture() {
		if (capturer == null) {
			throw new IllegalStateException("no screen capturer registered");
		}
		return capturer.captureImage();
	}
}
