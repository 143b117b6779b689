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

    public InAppMessageRequestModel(CommonModel common, String checksum, JSONArray campaignIds) {
        this.common = common;
        this.checksum = checksum;
        this.campaignIds = campaignIds;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject().put("common", common.getJson())
                .put("checksum", checksum == null ? JSONObject.NULL : checksum).put("campaign_ids", campaignIds);
    }
}
