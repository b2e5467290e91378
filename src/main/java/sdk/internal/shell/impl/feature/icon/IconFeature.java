package sdk.internal.shell.impl.feature.icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * The floating icon module ("icon") as the rest of the SDK sees it.
 */
public interface IconFeature {

    void createIcon();

    void removeGameAssistant();

    String getIconVersion();

    void onResume();

    void onPause();

    void onDestroy();

    void showIconBubble(MsgItem msgItem);

    void onRedPointChanged(String id, boolean show);
}
