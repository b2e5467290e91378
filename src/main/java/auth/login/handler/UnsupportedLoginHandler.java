/*
 * Strategy that never logs in: invalid info yields 103104 and valid info yields 8004 naming its
 * login mode.
 */
package auth.login.handler;

import cloud.almetro.info.CgInfo;
import cloud.almetro.info.CgStrategy;
import cloud.almetro.info.LoginCallback;

public class UnsupportedLoginHandler implements CgStrategy {

    @Override
    public void handle(final CgInfo info, final LoginCallback callback) {
        if (!CgInfo.isValidInfo(info)) {
            callback.onError(103104, "free login params invalid");
            return;
        }

        callback.onError(8004
                , "not support this login mode " + info.getLoginMode());
    }
}
