/*
 * Handles the share server's reply for WX and BBS image uploads. On ret 0 it starts
 * WxImageDownloadTask with the reply; otherwise it reports the server's errorCode and msg. It
 * holds the manager, uploaded file, channel and texts so the task can finish the share.
 */
package app.share;

import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.base.lib.core.common.log.Logger2;
import internal.sdk.runtime.core.module.share.request.ShareResponse;

import java.io.File;

public class WxShareResponseHandler implements ResponseCallback {

    public final ShareManager shareManager;
    public final File file;
    public final ShareType shareType;
    public final String title;
    public final String content;


    public WxShareResponseHandler(ShareManager shareManager, File file, ShareType shareType,
                           String title, String content) {
        this.shareManager = shareManager;
        this.file = file;
        this.shareType = shareType;
        this.title = title;
        this.content = content;
    }

    @Override
    public void onResponse(Object response) {
        Logger2.debug(response.toString());
        ShareResponse shareResponse = (ShareResponse) response;
        if (shareResponse.ret == 0) {
            new WxImageDownloadTask(this, shareResponse).execute();
            // Cleared right after the download starts, before it finishes; the task does not read
            // this flag.
            shareManager.fromCapture = false;
            shareManager.reportShareApi(0, "0", "", "requestWX");
        } else {
            Logger2.error("share get bad response");
            shareManager.reportShareApi(-1,
                    String.valueOf(shareResponse.errorCode),
                    shareResponse.msg,
                    "requestWX");
        }
        // Marks the local upload for deletion at exit on both branches; WxImageDownloadTask marks
        // it again.
        file.deleteOnExit();
    }
}
