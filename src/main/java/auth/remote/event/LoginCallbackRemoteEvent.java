/*
 * Event reporting the game open id given to the login callback; its Builder writes gameOpenId as
 * JSON into result, which AbstractRemoteEvent sends as the data field.
 */
package auth.remote.event;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.base.lib.core.common.log.Logger2;

public class LoginCallbackRemoteEvent extends AbstractRemoteEvent {
    public String result;

    public LoginCallbackRemoteEvent() {
    }

    @Override
    public String getEventData() {
        return result;
    }

    @Override
    public String getEventType() {
        return "YSDK_LOGIN_CALLBACK_RESULT_EVENT";
    }

    public static class Builder {
        public String gameOpenId;

        public Builder setGameOpenId(final String openId) {
            gameOpenId = openId;
            return this;
        }

        public LoginCallbackRemoteEvent build() {
            LoginCallbackRemoteEvent event = new LoginCallbackRemoteEvent();
            try {
                // Failure to serialize gives none; with a null open id the JSON is just {}.
                event.result = toJson();
            } catch (JSONException e) {
                Logger2.error("YSDK.YSDKLoginCallbackResultRemoteEvent", e.getMessage());
                event.result = "none";
            }
            return event;
        }

        public final String toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("gameOpenId", gameOpenId);
            return object.toString();
        }
    }
}
