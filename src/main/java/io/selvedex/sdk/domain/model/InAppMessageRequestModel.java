package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.network.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the campaigns endpoint for this app's in-app messages; checksum lets it answer "unchanged".
 */
public class InAppMessageRequestModel implements RequestBody {
    public final CommonModel common;
    public final String checksum;
    public final JSONArray campaignIds;
    /** Whose messages: the device's or the logged-in user's (the token then names the user). */
    public final DfnInAppMessageFetchMode fetchMode;

    public InAppMessageRequestModel(CommonModel common, String checksum, JSONArray campaignIds, DfnInAppMessageFetchMode fetchMode) {
        this.common = common;
        this.checksum = checksum;
        this.campaignIds = campaignIds;
        this.fetchMode = fetchMode;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject().put("common", common.getJson())
                .put("checksum", checksum == null ? JSONObject.NULL : checksum).put("campaign_ids", campaignIds)
                .put("fetch_mode", fetchMode.name().toLowerCase());
    }
}
