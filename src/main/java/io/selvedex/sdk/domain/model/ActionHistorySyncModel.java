/*
 * Request body for fetching action histories, paged by page and size and bounded by since.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.network.RequestBody;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the action histories of a user or device.
 */
public class ActionHistorySyncModel implements RequestBody {
    public final CommonModel common;
    public final ActionHistoryIdType idType;
    /**
     * May be null; getJson then sends an empty array.
     */
    public final List<String> historyIds;
    public final int page;
    public final int size;
    public final long since;

    public ActionHistorySyncModel(CommonModel common, ActionHistoryIdType idType, List<String> historyIds,
                                  int page, int size, long since) {
        this.common = common;
        this.idType = idType;
        this.historyIds = historyIds;
        this.page = page;
        this.size = size;
        this.since = since;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // Every key is always present: a null idType becomes JSON null and null historyIds become
        // an empty array. idType is sent by its enum name, for example USER_ID.
        return new JSONObject().put("common", common.getJson())
                .put("id_type", idType == null ? JSONObject.NULL : idType.name())
                .put("history_ids", historyIds == null ? new JSONArray() : new JSONArray(historyIds))
                .put("page", page).put("size", size).put("since", since);
    }
}
