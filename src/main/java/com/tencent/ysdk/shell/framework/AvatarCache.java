/*
 * Caches one user's avatar name, URL and decoded bitmap as a lazily created singleton. setAvatar
 * stores the entry. loadAvatar shows it in an ImageView only while the logged-in open_id matches
 * the cached one, reusing the bitmap or downloading it on a new thread and posting the result to
 * the view. getAvatarName and urlForOpenId apply the same open-id match and return an empty string
 * otherwise.
 */
package com.tencent.ysdk.shell.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import app.base.util.StringUtils;
import app.user.LoginManager;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.InputStream;
import java.net.URL;

public class AvatarCache {
    /**
     * volatile so double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AvatarCache instance = null;
    private String openId = "";
    private String avatarName = "";
    private String avatarUrl = "";
    private Bitmap bitmap = null;

    private AvatarCache() {
        // do nothing
    }

    public static AvatarCache getInstance() {
        if (instance == null) {
            synchronized (AvatarCache.class) {
                if (instance == null) {
                    instance = new AvatarCache();
                }
            }
        }
        return instance;
    }

    /**
     * Reads cache.avatarUrl when it runs, not when it is created, so a setAvatar in between
     * changes what is fetched.
     */
    private class AvatarDownloadTask implements Runnable {
        private final AvatarCache cache;
        private final ImageView imageView;

        public AvatarDownloadTask(AvatarCache cache, final ImageView imageView) {
            this.cache = cache;
            this.imageView = imageView;
        }

        public void run() {
            // The stream is closed by try-with-resources, and any network or decode error is only
            // printed.
            try (InputStream is = new URL(cache.avatarUrl).openStream()) {
                final Bitmap decoded = BitmapFactory.decodeStream(is);
                // Undecodable data leaves bitmap null, so nothing is shown and the next loadAvatar
                // tries again.
                if (decoded != null) {
                    cache.bitmap = decoded;
                    imageView.post(new AvatarDisplayTask(this)); // UI线程更新

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class AvatarDisplayTask implements Runnable {
            private final AvatarDownloadTask downloadTask;

            public AvatarDisplayTask(AvatarDownloadTask downloadTask) {
                this.downloadTask = downloadTask;
            }

            @Override
            public void run() {
                downloadTask.imageView.setImageBitmap(downloadTask.cache.bitmap);
            }
        }
    }

    /**
     * Returns the URL only for a non-empty id equal to the cached one, otherwise "".
     */
    public String urlForOpenId(String openId) {
        if (!StringUtils.isEmpty(openId) && openId.equals(this.openId)) {
            return avatarUrl;
        } else {
            return "";
        }
    }

    public void loadAvatar(final ImageView imageView) {
        UserLoginRet ret = LoginManager.getInstance().getLoginRet();
        // Does nothing unless the logged-in open_id is non-empty and equals the cached one.
        if (StringUtils.isEmpty(ret.open_id) || !ret.open_id.equals(this.openId)) {
            return;
        }

        if (this.bitmap != null) {
            // Posted so setImageBitmap runs on the view's thread.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
            return;
        }

        if (!StringUtils.isEmpty(this.avatarUrl)) {
            // A new thread starts on every call while bitmap is still null, so calls made before a
            // download finishes each start their own download.
            new Thread(new AvatarDownloadTask(this, imageView)).start();
        }
    }

    /**
     * A new open id or avatar URL replaces the entry and drops the cached bitmap, so the next
     * loadAvatar downloads the new one.
     */
    public void setAvatar(String openId, String name, String url) {
        // An empty openId always resets the entry, even when it equals the stored one.
        if (StringUtils.isEmpty(openId) || !openId.equals(this.openId) || !TextUtils.equals(url, this.avatarUrl)) {
            this.openId = openId;
            this.avatarName = name;
            this.avatarUrl = url;
            this.bitmap = null;
        }
    }

    public String getAvatarName() {
        UserLoginRet ret = LoginManager.getInstance().getLoginRet();
        if (StringUtils.isEmpty(ret.open_id) || !ret.open_id.equals(this.openId)) {
            return "";
        } else {
            return this.avatarName;
        }
    }

    /**
     * Clears only the static reference; the next getInstance builds a new, empty cache.
     */
    public void release() {
        instance = null;
    }
}
