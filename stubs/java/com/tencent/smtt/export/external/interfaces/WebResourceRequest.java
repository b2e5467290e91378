// Stand-in for X5's com.tencent.smtt.export.external.interfaces.WebResourceRequest: an android.webkit.WebResourceRequest handed on.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    boolean isForMainFrame();

    Uri getUrl();
}
