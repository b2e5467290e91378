/*
 * Second step of a WX or BBS image share. After the server accepts the upload, it downloads the
 * image from the response url into the cache on a background thread. On the main thread it then
 * gives the file to WxShare or BbsShare according to the handler's shareType. Download success or
 * failure is reported through the manager's reportShareApi.
 */
package app.share;

import android.os.AsyncTask;

import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;

import internal.sdk.runtime.core.module.share.request.ShareResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;

import java.io.File;
import java.io.IOException;

public class WxImageDownloadTask extends AsyncTask<Object, Integer, Object> {

    public final WxShareResponseHandler handler;
    public final ShareResponse response;

    /**
     * Set by doInBackground only when the download succeeds; otherwise it stays null and
     * onPostExecute skips sharing.
     */
    public File downloadedFile;

    public WxImageDownloadTask(WxShareResponseHandler handler, ShareResponse response) {
        super();
        this.handler = handler;
        this.response = response;
    }

    @Override
    public Object doInBackground(Object... params) {
        try {
            downloadedFile = handler.shareManager.downloadFileToCache(response.url);
            handler.shareManager.reportShareApi(0, "0", "", "requestWX_Download_Image");
        } catch (IOException e) {
            e.printStackTrace();
            handler.shareManager.reportShareApi(-1,
                    "-1", "downloadImageError", "requestWX_Download_Image");
        }
        // The uploaded local file is marked for deletion at exit whether or not the download
        // worked.
        handler.file.deleteOnExit();
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Any share type other than BBS, WX friend or WX timeline does nothing here.
        if (downloadedFile != null && downloadedFile.exists()) {
            if (handler.shareType == ShareType.BBS) {
                // The community edit page, given the uploaded screenshot's url.
                String editPageUrl = "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1";
                handler.shareManager.bbsShare
                        .shareImageToBbs(downloadedFile, handler.title, handler.content,
                                editPageUrl + "&screenshot_url=" + UrlUtil.encode(response.url));
            } else if (handler.shareType == ShareType.WXFriend) {
                handler.shareManager.wxShare
                        .shareImageToFriend(downloadedFile, handler.title, handler.content);
            } else if (handler.shareType == ShareType.WXTimeLine) {
                handler.shareManager.wxShare
                        .shareImageToTimeline(downloadedFile, handler.title, handler.content);
            }
        }
    }
}
