/*
 * Event carrying SDK and plugin version strings: the Builder gathers them and build serializes
 * them once into initResult, which becomes the data field of the encoded event.
 */
package auth.remote.event;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.base.lib.core.common.log.Logger2;

public class CgInitResultRemoteEvent extends AbstractRemoteEvent {

    public String initResult;

    @Override
    public String getEventData() {
        return initResult;
    }

    @Override
    public String getEventType() {
        return "YSDK_CG_INIT_RESULT_EVENT";
    }

    public static class Builder {
        public String ysdkPluginVersion;
        public String ysdkVersion;

        public Builder setYsdkVersion(final String ysdkVersion) {
            this.ysdkVersion = ysdkVersion;
            return this;
        }

        public Builder setPluginVersion(final String version) {
            ysdkPluginVersion = version;
            return this;
        }

        public CgInitResultRemoteEvent build() {
            CgInitResultRemoteEvent event = new CgInitResultRemoteEvent();
            try {
                // Serialized at build time, so later setter calls on the Builder do not change an
                // event already built; a JSONException leaves the marker none.
                event.initResult = toJson();
            } catch (JSONException e) {
                Logger2.error("YSDK.YSDKCgInitResultRemoteEvent", e.getMessage());
                event.initResult = "none";
            }
            return event;
        }

        public final String toJson() throws JSONException {
            JSONObject object = new JSONObject();
            // A null version is left out of the JSON rather than written as null, since org.json
            // removes keys put with null.
            object.put("ysdkVersion", ysdkVersion);

            object.put("ysdkPluginVersion", ysdkPluginVersion);
            return object.toString();
        }
    }
}
