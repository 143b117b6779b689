/*
 * Request for a server-side delete, restart or initialize call. The mutable type field selects
 * both the URL path and the request_type value, so it must be set before getUrl or getJson is
 * called.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.network.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delete, restart or initialize request of the SDK's own state on the server.
 */
public class ApiModel implements RequestBody {
    public enum RequestType {
        DELETE, RESTART, INITIALIZE
    }

    public final DeviceIdentity identity;
    public final String httpsDomain;
    public final String httpDomain;
    public final String requestDatetime;
    public final JSONObject events;
    public final String appKey;
    /**
     * Defaults to INITIALIZE; it is the only field callers can change after construction.
     */
    public RequestType type = RequestType.INITIALIZE;

    public ApiModel(DeviceIdentity identity, String httpsDomain, String httpDomain, String requestDatetime,
                    JSONObject events, String appKey) {
        this.identity = identity;
        this.httpsDomain = httpsDomain;
        this.httpDomain = httpDomain;
        this.requestDatetime = requestDatetime;
        this.events = events;
        this.appKey = appKey;
    }

    public String getUrl() {
        // With type RESTART and appKey k, the result is httpsDomain followed by /api/v6/restart/k.
        return httpsDomain + "/api/v6/" + type.name().toLowerCase() + "/" + appKey;
    }

    public String getRequestInfo() {
        return "POST " + getUrl();
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // A null events object is sent as an empty object.
        return new JSONObject().put("request_type", type.name()).put("appkey", appKey)
                .put("identity", identity.getJson()).put("request_datetime", requestDatetime)
                .put("events", events == null ? new JSONObject() : events);
    }
}
