/*
 * Immutable record of one action history entry, built directly or from a JSON object through
 * fromJSONObject.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

/**
 * One recorded action (a push received, an in-app message shown) of a user or device.
 */
public class ActionHistory {
    public final String historyId;
    public final String actionType;
    public final long timestamp;
    public final String contents;
    public final String campaignId;
    public final String groupCode;
    public final boolean isServerSynced;
    public final boolean isRead;

    public ActionHistory(String historyId, String actionType, long timestamp, String contents, String campaignId,
                         String groupCode, boolean isServerSynced, boolean isRead) {
        this.historyId = historyId;
        this.actionType = actionType;
        this.timestamp = timestamp;
        this.contents = contents;
        this.campaignId = campaignId;
        this.groupCode = groupCode;
        this.isServerSynced = isServerSynced;
        this.isRead = isRead;
    }

    /**
     * Reads each field with the opt getters, so a missing key yields an empty string, 0 or false
     * instead of throwing. isServerSynced comes from the caller, not the JSON, so the same parser
     * can mark entries fetched from the server apart from local ones.
     */
    public static ActionHistory fromJSONObject(JSONObject json, boolean isServerSynced) {
        return new ActionHistory(json.optString("history_id"), json.optString("action_type"),
                json.optLong("timestamp"), json.optString("contents"), json.optString("campaign_id"),
                json.optString("group_code"), isServerSynced, json.optBoolean("is_read"));
    }
}
