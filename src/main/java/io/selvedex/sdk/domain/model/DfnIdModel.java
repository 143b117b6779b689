/*
 * Body of the request for the device's DFN id. Unlike the other requests, it carries no app key or
 * identity, only device facts, package facts and the request time.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.network.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for this device's DFN id.
 */
public class DfnIdModel implements RequestBody {
    public final JSONObject deviceInfo;
    public final JSONObject appInfo;
    public final String requestDatetime;

    public DfnIdModel(JSONObject deviceInfo, JSONObject appInfo, String requestDatetime) {
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
        this.requestDatetime = requestDatetime;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // A null field drops its key, since put removes null values.
        return new JSONObject().put("device_info", deviceInfo).put("package_info", appInfo)
                .put("request_datetime", requestDatetime);
    }
}
