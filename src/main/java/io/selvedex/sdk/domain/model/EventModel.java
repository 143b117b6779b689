/*
 * Wire form of one logged event, serialized by getJson and read back from stored JSON by fromJson.
 * The two methods use the same key names, so an event can be written and parsed again. packageId
 * is recomputed on every construction rather than stored.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.utils.CommonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event as it is sent: the event's own fields, its order numbers and the user properties at
 * the time it was logged. packageId is the event's "group:name" key, which PackageIdFilter reads.
 */
public class EventModel {
    public final String eventId;
    public final String prevId;
    public final String group;
    public final String name;
    public final Map<String, Object> params;
    public final long sessionInterval;
    public final long sessionLength;
    public final long sessionOrderNo;
    public final long eventOrderNo;
    public final String eventDatetime;
    public final Map<String, Object> userProperties;
    /**
     * Same group:name form as UserEvent.key(), so the two can be compared.
     */
    public final String packageId;

    public EventModel(String eventId, String prevId, String group, String name, Map<String, Object> params,
                      long sessionInterval, long sessionLength, long sessionOrderNo, long eventOrderNo,
                      String eventDatetime, Map<String, Object> userProperties) {
        this.eventId = eventId;
        this.prevId = prevId;
        this.group = group;
        this.name = name;
        this.params = params;
        this.sessionInterval = sessionInterval;
        this.sessionLength = sessionLength;
        this.sessionOrderNo = sessionOrderNo;
        this.eventOrderNo = eventOrderNo;
        this.eventDatetime = eventDatetime;
        this.userProperties = userProperties;
        // Derived key: group abx and name end_session give abx:end_session, which PackageIdFilter
        // lists for immediate sending.
        this.packageId = group + ":" + name;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("log_id", eventId);
        // A null prevId or params is sent as explicit JSON null, while null userProperties become
        // an empty object.
        json.put("prev_id", prevId == null ? JSONObject.NULL : prevId);
        json.put("group", group);
        json.put("event_name", name);
        json.put("param", params == null ? JSONObject.NULL : new JSONObject(params));
        json.put("session_interval", sessionInterval);
        json.put("session_length", sessionLength);
        json.put("session_order_no", sessionOrderNo);
        json.put("event_order_no", eventOrderNo);
        json.put("event_datetime", eventDatetime);
        json.put("user_properties", userProperties == null ? new JSONObject() : new JSONObject(userProperties));
        return json;
    }

    /**
     * log_id, group, event_name and event_datetime are read with getString, so a missing one
     * throws JSONException. The four counters use optLong and read 0 when absent. A prev_id stored
     * as JSON null comes back as Java null, the reverse of getJson.
     */
    public static EventModel fromJson(JSONObject json) throws JSONException {
        return new EventModel(json.getString("log_id"),
                json.isNull("prev_id") ? null : json.getString("prev_id"),
                json.getString("group"),
                json.getString("event_name"),
                CommonUtils.getMapFromJSONObject(json.optJSONObject("param")),
                json.optLong("session_interval"),
                json.optLong("session_length"),
                json.optLong("session_order_no"),
                json.optLong("event_order_no"),
                json.getString("event_datetime"),
                CommonUtils.getMapFromJSONObject(json.optJSONObject("user_properties")));
    }
}
