/*
 * Wraps ActionHistoryDbHelper for two tasks: storing a JSON array of server histories and emptying
 * the ActionHistory table.
 */
package io.selvedex.sdk.actionhistory;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.repository.EventDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionHistoryRepo {
    public final Context context;
    public final EventDispatcher registry;
    public final ActionHistoryDbHelper dbHelper;

    public ActionHistoryRepo(Context context, EventDispatcher registry) {
        this.context = context;
        this.registry = registry;
        this.dbHelper = new ActionHistoryDbHelper(context);
    }

    /**
     * Stores the server's histories as synced ones.
     */
    public void saveServerActionHistories(JSONArray histories) {
        for (int i = 0; i < histories.length(); i++) {
            JSONObject h = histories.optJSONObject(i);
            // Skips entries that are not JSON objects. A missing key takes the opt default of an
            // empty string, 0 or false.
            if (h == null) continue;
            try {
                // Every entry is stored with IsServerSynced set to true. A failed insert is logged
                // and the loop continues, so one bad entry does not stop the rest.
                dbHelper.insertActionHistory(h.optString("history_id"), h.optString("action_type"),
                        h.optString("contents"), h.optLong("timestamp"), h.optString("campaign_id"),
                        h.optInt("campaign_revision_no"), h.optString("step_id"), h.optString("cycle_time"),
                        h.optString("group_code"), true, h.optBoolean("is_read"));
            } catch (Exception e) {
                AbxLog.e(e, true);
            }
        }
    }

    public Result<Empty> clearAll() {
        try {
            // Deletes every history row but leaves SyncTime untouched, so the last server time
            // survives.
            dbHelper.getWritableDatabase().delete("ActionHistory", null, null);
            return Success.empty();
        } catch (Exception e) {
            // Any failure, including failing to open the database, is returned as the
            // SQLITE_QUERY_ERROR result instead of thrown.
            return ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
    }
}
