package sdk.plugin.impl.core.base.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed JSON response body.
 */
public class JsonResponse extends JSONObject {
    public JsonResponse(String json) throws JSONException {
        super(json);
    }

    public JsonResponse(JSONObject json) throws JSONException {
        super(json == null ? "{}" : json.toString());
    }
}
