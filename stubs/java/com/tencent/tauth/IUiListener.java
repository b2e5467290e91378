// Stand-in for QQ connect's com.tencent.tauth.IUiListener: the result callbacks of QQ login and share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
