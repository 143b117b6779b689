/*
 * Request body and target of an action history delete: getUrl chooses the endpoint, getRequestInfo
 * labels it for logging, and getJson supplies the body.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.network.RequestBody;
import io.selvedex.sdk.network.ServerEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one action history (historyId set) or all of a user's or device's on the server.
 */
public class ActionHistoryRequest implements RequestBody {
    public final CommonModel common;
    public final ActionHistoryIdType idType;
    public final String historyId;
    public final long timestamp;

    public ActionHistoryRequest(CommonModel common, ActionHistoryIdType idType, String historyId, long timestamp) {
        this.common = common;
        this.idType = idType;
        this.historyId = historyId;
        this.timestamp = timestamp;
    }

    /**
     * Picks one of two endpoint formats by idType and fills both with appKey and the identity's
     * uuid; the uuid is used whatever the idType is.
     */
    public String getUrl(String appKey) {
        String id = common.identifier.uuid;
        if (idType == ActionHistoryIdType.USER_ID) {
            return String.format(ServerEndpoints.apiUrl_ActionHistory_Delete_by_appKey, appKey, id);
        }
        return String.format(ServerEndpoints.apiUrl_ActionHistory_Delete_by_appKey_userId, appKey, id);
    }

    public String getRequestInfo() {
        return "DELETE " + getUrl(common.appKey);
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // A null historyId is written as JSON null rather than dropped, so the history_id key is
        // always present.
        return new JSONObject().put("common", common.getJson())
                .put("history_id", historyId == null ? JSONObject.NULL : historyId).put("timestamp", timestamp);
    }
}
