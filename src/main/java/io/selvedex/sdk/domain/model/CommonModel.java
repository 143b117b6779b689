/*
 * Shared block nested as common in several request bodies, holding the app key, the device and
 * package facts and the device identity.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part every request carries: app key, device and app facts and the device identity.
 */
public class CommonModel {
    public final String appKey;
    public final JSONObject deviceInfo;
    public final JSONObject appInfo;
    public final DeviceIdentity identifier;

    public CommonModel(String appKey, JSONObject deviceInfo, JSONObject appInfo, DeviceIdentity identifier) {
        this.appKey = appKey;
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
        this.identifier = identifier;
    }

    /**
     * A null appKey is written as JSON null. A null deviceInfo or appInfo drops its key instead,
     * because org.json's put removes a null value. The identity object is always nested.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appkey", appKey == null ? JSONObject.NULL : appKey);
        json.put("identity", identifier.getJson());
        json.put("device_info", deviceInfo);
        json.put("package_info", appInfo);
        return json;
    }
}
