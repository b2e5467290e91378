/*
 * Base for remote events: wraps a subclass's type and data in a JSON object with keys eventType
 * and data, then encodes the text through StringCodec.
 */
package auth.remote.event;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.codec.StringCodec;
import sdk.base.lib.core.common.log.Logger2;

public abstract class AbstractRemoteEvent implements RemoteEvent {

    public final String toEncodedJson() throws JSONException {
        final String eventType = getEventType();
        final String eventData = getEventData();

        JSONObject object = new JSONObject();
        object.put("eventType", eventType);
        // org.json drops a key whose value is null, so a null getEventData leaves out the data
        // key.
        object.put("data", eventData);
        String jsonData = object.toString();

        if (TextUtils.isEmpty(jsonData)) {
            return "";
        }

        return StringCodec.encode(jsonData);
    }

    /**
     * Any failure, including one from StringCodec, becomes the string none after logging.
     */
    public final String toSafeString() {
        try {
            return toEncodedJson();
        } catch (Exception e) {
            Logger2.error("YSDK.AbstractRemoteEvent", e.getMessage());
            return "none";
        }
    }
}
