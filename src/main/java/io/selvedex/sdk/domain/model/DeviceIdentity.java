/*
 * Immutable set of device and user identifiers plus push and ad-id opt-out flags, nested as
 * identity in request bodies through getJson. Construction only copies the twelve arguments, so
 * the caller decides every value.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ids a request names the device and user by.
 */
public class DeviceIdentity {
    public final String adid;
    public final String gaid;
    public final String uuid;
    public final String idfa;
    public final String idfv;
    public final String igawId;
    public final String dfnId;
    public final boolean adIdOptOut;
    public final String deviceId;
    public final String registrationId;
    public final boolean pushEnable;
    public final boolean osPushEnable;

    public DeviceIdentity(String adid, String gaid, String uuid, String idfa, String idfv, String igawId,
                          String dfnId, boolean adIdOptOut, String deviceId, String registrationId,
                          boolean pushEnable, boolean osPushEnable) {
        this.adid = adid;
        this.gaid = gaid;
        this.uuid = uuid;
        this.idfa = idfa;
        this.idfv = idfv;
        this.igawId = igawId;
        this.dfnId = dfnId;
        this.adIdOptOut = adIdOptOut;
        this.deviceId = deviceId;
        this.registrationId = registrationId;
        this.pushEnable = pushEnable;
        this.osPushEnable = osPushEnable;
    }

    /**
     * Each string id that is null is written as JSON null instead of being dropped, so the object
     * always has the same twelve keys. The three booleans are written as they are.
     * ActionHistoryRequest reads uuid directly for its URL rather than through this JSON.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("adid", adid == null ? JSONObject.NULL : adid);
        json.put("gaid", gaid == null ? JSONObject.NULL : gaid);
        json.put("uuid", uuid == null ? JSONObject.NULL : uuid);
        json.put("idfa", idfa == null ? JSONObject.NULL : idfa);
        json.put("idfv", idfv == null ? JSONObject.NULL : idfv);
        json.put("igaw_id", igawId == null ? JSONObject.NULL : igawId);
        json.put("dfn_id", dfnId == null ? JSONObject.NULL : dfnId);
        json.put("ad_id_opt_out", adIdOptOut);
        json.put("device_id", deviceId == null ? JSONObject.NULL : deviceId);
        json.put("registration_id", registrationId == null ? JSONObject.NULL : registrationId);
        json.put("push_enable", pushEnable);
        json.put("os_push_enable", osPushEnable);
        return json;
    }
}
