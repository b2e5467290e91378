/*
 * Event reporting a login outcome: the Builder collects open id, success flag, error code, message
 * and channel, and build serializes them into result for AbstractRemoteEvent to wrap.
 */
package auth.remote.event;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.base.lib.core.common.log.Logger2;

public class LoginResultRemoteEvent extends AbstractRemoteEvent {

    public String result;

    public LoginResultRemoteEvent() {
    }

    @Override
    public String getEventData() {
        return result;
    }

    @Override
    public String getEventType() {
        return "YSDK_LOGIN_RESULT_EVENT";
    }

    public static class Builder {
        public String gameOpenId;
        /**
         * Unset primitives default to false and 0, so a built event always has isLoginSucc and
         * errCode, while unset strings are omitted.
         */
        public boolean isLoginSucc;
        public int errCode;
        public String errMsg;
        public String loginChannel;

        public Builder setGameOpenId(final String openId) {
            this.gameOpenId = openId;
            return this;
        }

        public Builder setLoginSucc(final boolean isSucc) {
            this.isLoginSucc = isSucc;
            return this;
        }

        public Builder setErrCode(final int code) {
            this.errCode = code;
            return this;
        }

        public Builder setErrMsg(final String msg) {
            this.errMsg = msg;
            return this;
        }

        public Builder setLoginChannel(final String channel) {
            this.loginChannel = channel;
            return this;
        }

        public LoginResultRemoteEvent build() {
            LoginResultRemoteEvent event = new LoginResultRemoteEvent();
            try {
                // For example, setGameOpenId("u1").setLoginSucc(true) gives JSON with gameOpenId
                // u1, isLoginSucc true and errCode 0 and no errMsg or loginChannel keys; a
                // JSONException gives none.
                event.result = toJson();
            } catch (JSONException exception) {
                Logger2.error("YSDK.YSDKLoginResultRemoteEvent", exception.getMessage());
                event.result = "none";
            }
            return event;
        }

        public final String toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("gameOpenId", gameOpenId);
            object.put("isLoginSucc", isLoginSucc);
            object.put("errCode", errCode);
            object.put("errMsg", errMsg);
            object.put("loginChannel", loginChannel);
            return object.toString();
        }
    }
}
