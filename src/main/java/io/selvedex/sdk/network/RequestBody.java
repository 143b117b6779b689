package io.selvedex.sdk.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model that is sent as a JSON request body.
 */
public interface RequestBody {
    JSONObject getJson() throws JSONException;
}
