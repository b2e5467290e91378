/*
 * Converts dp to pixels, reads the screen size and the navigation-bar height from the context's
 * Resources, and downloads images. loadImage runs downloadBitmap on BackgroundExecutor and posts a
 * decoded bitmap back to the view's thread; a failed download leaves the view unchanged.
 */
package app.sdk.core.internal.common.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.executor.BackgroundExecutor;

/**
 * Screen sizes and dp conversion, and the plain image loads of the SDK's views.
 */
public class DensityUtils {
    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 is 27.5, plus 0.5 casts to 28 instead of 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The height of the navigation bar, which the icon keeps clear of at the screen edge; 0 without one. */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Resources res = activity.getResources();
        // The framework dimension is looked up by name; getIdentifier gives 0 when the platform
        // has no such resource, and then the height is 0.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Downloads an image on the calling thread. */
    public static void downloadBitmap(String url, ImageLoadCallback callback) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connect and read, so a stalled server ends in onFailed instead
            // of holding the caller's thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The connection is closed even when decoding throws; the outer catch then turns
                // any failure into a null bitmap.
                connection.disconnect();
            }
        } catch (Exception e) {
            bitmap = null;
        }
        // decodeStream also gives null for data that is not an image, so that case reaches
        // onFailed as well.
        if (bitmap != null) {
            callback.onLoaded(bitmap);
        } else {
            callback.onFailed();
        }
    }

    /** Downloads an image off the main thread and sets it on the view. */
    public static void loadImage(final ImageView view, final String url) {
        // A null view or a null or empty URL starts no work at all.
        if (view == null || url == null || url.length() == 0) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                downloadBitmap(url, new ImageLoadCallback() {
                    @Override
                    public void onLoaded(final Bitmap bitmap) {
                        // The callback runs on the background thread, so setting the bitmap is
                        // posted to the view's own thread.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        });
    }
}
