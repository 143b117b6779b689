/*
 * Body of the bulk event upload, wrapping an already built common object and the events array.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.network.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the event bulk request: the common part and the events.
 */
public class RequestModel implements RequestBody {
    public final JSONObject common;
    public final JSONArray events;
    /**
     * Kept for callers, but getJson never writes it.
     */
    public final DeviceIdentity identifier;

    public RequestModel(JSONObject common, JSONArray events, DeviceIdentity identifier) {
        this.common = common;
        this.events = events;
        this.identifier = identifier;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("common", common == null ? JSONObject.NULL : common);
        // Events go under the short key evts, and a null common is sent as JSON null.
        json.put("evts", events);
        return json;
    }
}
