/*
 * Login strategy that exchanges the launch info for a session through CgTokenRequest and hands the
 * result to the callback: success builds a CgLoginContext, anything else reports the server's
 * error code and message.
 */
package auth.login.handler;

import auth.freelogin.protocol.CgTokenRequest;
import auth.freelogin.protocol.CgTokenResponse;
import cloud.almetro.info.CgInfo;
import cloud.almetro.info.CgLoginContext;
import cloud.almetro.info.CgStrategy;
import cloud.almetro.info.LoginCallback;

import com.tencent.ysdk.shell.framework.request.ResponseCallback;
import com.tencent.ysdk.shell.framework.request.RequestManager;

public class CgTokenLoginHandler implements CgStrategy {

    @Override
    public void handle(final CgInfo info, final LoginCallback callback) {
        if (!CgInfo.isValidInfo(info)) {
            // Uses 103102 for invalid params, unlike the 103104 of the other handlers.
            callback.onError(103102, "free login params invalid");
            return;
        }

        // Taken before sending, so the context's timestamp is the request start, not the reply
        // time.
        final long startTime = System.currentTimeMillis();
        final CgTokenRequest request = new CgTokenRequest(info, new ResponseCallback<CgTokenResponse>() {
            @Override
            public void onResponse(final CgTokenResponse response) {
                // Only ret 0 counts as success; the reply's extra and payload go into the context,
                // which FreeLoginRet.fromSession later maps to pf and pf_key.
                if (response.ret == 0) {
                    CgLoginContext context = CgLoginContext.from(info);
                    context.setTimestamp(startTime);
                    context.setExtra(response.extra);
                    context.setPayload(response.payload);

                    callback.onSuccess(context);
                } else {
                    callback.onError(response.errCode, response.errMsg);
                }
            }
        });
        RequestManager.getInstance().send(request);
    }
}
