/*
 * Reads the campaign and deeplink fields out of the JSON payload that a remote push carries in its
 * extras. It rebuilds the campaign part as the parameter JSON of a push-open event. With no
 * payload, or a payload that does not parse, every field stays null and the revision stays -1, so
 * callers check availability before building the parameters.
 */
package io.selvedex.sdk.pushentity;

import android.content.Context;
import android.os.Bundle;

import io.selvedex.sdk.component.AbxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a tapped remote push carries: its campaign fields and deeplink.
 */
public class OpenPushEventEntity {
    public String campaignId;
    public String stepId;
    public String cycleTime;
    /**
     * -1 marks a revision that the payload did not give.
     */
    public int campaignRevisionNo = -1;
    public String deeplinkUrl;
    public JSONObject deeplinkJson;

    public OpenPushEventEntity(Context context, Bundle extras) {
        String payload = extras == null ? null : extras.getString("abx:gf:fcm");
        // No extras or no SDK payload leaves the entity empty, and isOpenPushEventParamAvailable
        // returns false.
        if (payload == null) return;
        try {
            JSONObject json = new JSONObject(payload);
            campaignId = json.optString("abx:gf:campaign_id", null);
            stepId = json.optString("abx:gf:step_id", null);
            cycleTime = json.optString("abx:gf:cycle_time", null);
            campaignRevisionNo = json.optInt("abx:gf:campaign_revision_no", -1);
            deeplinkUrl = json.optString("deep_link_url", null);
            deeplinkJson = json.optJSONObject("deep_link_json");
        } catch (JSONException e) {
            // Only parsing the payload can throw here, because the opt reads do not. A malformed
            // payload therefore leaves every field unset.
            AbxLog.e(e, true);
        }
    }

    public boolean isOpenPushEventParamAvailable() {
        // Cycle time and revision are optional, but both campaign id and step id must be present.
        return campaignId != null && stepId != null;
    }

    public JSONObject toOpenPushEventParamJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("abx:gf:campaign_id", campaignId).put("abx:gf:step_id", stepId)
                    .put("abx:gf:cycle_time", cycleTime).put("abx:gf:campaign_revision_no", campaignRevisionNo);
        } catch (JSONException e) {
            AbxLog.e(e, true);
        }
        return json;
    }
}
