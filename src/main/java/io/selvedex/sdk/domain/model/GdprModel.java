/*
 * Body of a data-erasure request naming the app and the device identity.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.network.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An "erasure" request for this device's data.
 */
public class GdprModel implements RequestBody {
    public final String appKey;
    public final DeviceIdentity identity;
    public final String requestDatetime;

    public GdprModel(String appKey, DeviceIdentity identity, String requestDatetime) {
        this.appKey = appKey;
        this.identity = identity;
        this.requestDatetime = requestDatetime;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // request_type is fixed to erasure, requestDatetime is sent under submitted_time, and the
        // full identity object is nested.
        return new JSONObject().put("appkey", appKey).put("request_type", "erasure")
                .put("identity", identity.getJson()).put("submitted_time", requestDatetime);
    }
}
