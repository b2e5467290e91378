/*
 * Loads a bitmap by URL through two caches and a download. getBitmap first tries a soft reference
 * in memory, then a file in the app cache directory named by TextKeyUtil.toKey of the URL,
 * downloading into that file when it is absent, and stores every successful decode back in memory.
 * load runs this lookup on an AsyncTask background thread, then sets the image and calls the
 * callback on the UI thread.
 */
package app.modules.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import app.base.codec.TextKeyUtil;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
    /**
     * Shared by every caller; soft references may be cleared under memory pressure, after which
     * the next lookup decodes the disk file again.
     */
    public static ConcurrentHashMap<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    public static Bitmap loadBitmap(String url) {
        return getBitmap(url);
    }

    public static Bitmap getBitmap(String imageUrl) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> bitmapRef = cache.get(imageUrl);
        if (bitmapRef != null) {
            bitmap = bitmapRef.get();
        }
        if (bitmap == null) {
            File cacheFile = downloadToCache(imageUrl);
            bitmap = decodeIfExists(cacheFile);
            if (bitmap != null) {
                // Only successful decodes are cached; a failed decode leaves no entry, so the next
                // call tries the disk and network again.
                cache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }

    public static File downloadToCache(String imageUrl) {
        File file = null;
        URL url;
        String fileName = TextKeyUtil.toKey(imageUrl);
        File cacheDir = YsdkCore.getInstance().getContext().getCacheDir();
        file = new File(cacheDir.toString(), fileName);
        // An existing file is reused as it is, with no new download.
        if (!file.exists()) {
            try {
                // The empty file is created before downloading; if that fails the method returns
                // null, decodeIfExists gives null and load reports failure.
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
            try {
                url = new URL(imageUrl);
                // Both streams are closed by try-with-resources, and the body is copied in
                // 1024-byte chunks until read returns -1.
                try (InputStream is = url.openConnection().getInputStream();
                     OutputStream os = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // drop the incomplete file so a later call downloads again
                file.delete();
                return null;
            }
        }
        return file;
    }

    public static Bitmap decodeIfExists(File cacheFile) {
        Bitmap bitmap = null;
        if (cacheFile != null) {
            bitmap = decodeFile(cacheFile);
        }
        return bitmap;
    }

    public static Bitmap decodeFile(File f) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // decode full image
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null for data it cannot decode, which load turns into onFailure.
        return BitmapFactory.decodeFile(f.getPath(), options);
    }

    public static void load(String imageUrl, final ImageView holder, final ImageCallback callback) {
        // An empty URL fails at once on the caller's thread, with no background task started.
        if (TextUtils.isEmpty(imageUrl)) {
            Logger.d("Image url is empty");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        final String url = imageUrl;

        new AsyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                Bitmap bitmap = null;
                try {
                    bitmap = loadBitmap(url);
                } catch (Exception e) {
                    // onPostExecute sees null and calls onFailure on the UI thread.
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                try {
                    // instanceof is already false for null, so a null result also takes the
                    // failure branch.
                    if (result != null && result instanceof Bitmap) {
                        holder.setImageBitmap((Bitmap) result);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        Logger.e("Image can`t be load");
                        Logger.e("Url:" + url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.execute();
    }

    /**
     * Called on the UI thread from onPostExecute, except for the empty-URL failure, which runs on
     * the thread that called load.
     */
    public static interface ImageCallback {
        void onSuccess();

        void onFailure();
    }
}
