/*
 * Checks action history against the test server. Fetching from the List endpoint stores histories
 * locally. Local reads come back newest first and can be paged or filtered by group code. Deletes
 * remove rows locally and send a DELETE on the device or user path. serverHas sets the List
 * response, answer and done wait for a callback's result, and ids turns a successful result into
 * history ids.
 */
package io.selvedex.sdk.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import sdkserver.SdkServer;

public class ActionHistoryTest extends ServerSdkTestBase {
    static final String LIST = "/api/v6/ActionHistory/List";

    void serverHas(String... idTimeGroup) throws Exception {
        JSONArray histories = new JSONArray();
        // Arguments come in threes: id, timestamp, group. "h1", "1000", "groupA" becomes history
        // h1 at 1000 in groupA with campaign c0, and the next triple gets c3.
        for (int i = 0; i < idTimeGroup.length; i += 3) {
            histories.put(new JSONObject().put("history_id", idTimeGroup[i]).put("action_type", "PUSH_ANDROID")
                    .put("timestamp", Long.parseLong(idTimeGroup[i + 1])).put("group_code", idTimeGroup[i + 2])
                    .put("campaign_id", "c" + i).put("contents", "{}"));
        }
        server.put(LIST, new JSONObject().put("histories", histories).toString());
    }

    static List<String> ids(Result<List<ActionHistory>> result) {
        // A failed result fails the test, with the result's text as the message.
        assertTrue(result.toString(), result.isSucceeded());
        List<String> out = new ArrayList<>();
        for (ActionHistory h : ((Success<List<ActionHistory>>) result).value) out.add(h.historyId);
        return out;
    }

    /**
     * Null oids reads histories of every group.
     */
    List<String> local(List<String> oids) throws Exception {
        return ids(answer(c -> sdk.getAllActionHistory(oids, c)));
    }

    @Test
    public void serverHistoriesAreStoredReadByPageAndOwnerAndDeletedLocallyThenOnServer() throws Exception {
        start();
        serverHas("h1", "1000", "groupA", "h2", "2000", "groupA", "h3", "3000", "groupB");
        // The fetch for groupA returns all three histories, groupB's h3 included, because the
        // server lists them all.
        assertEquals(Arrays.asList("h1", "h2", "h3"),
                ids(answer(c -> sdk.fetchActionHistoryFromServer("groupA", ActionHistoryIdType.USER_ID, null, c))));
        SdkServer.Request fetch = server.received(LIST).get(0);
        // The group code is sent as the Authorization value and the id type in the body.
        assertEquals("groupA", fetch.authorization);
        assertEquals("USER_ID", new JSONObject(fetch.body).getString("id_type"));

        // Local reads are newest first by timestamp: h3 at 3000, then h2, then h1.
        assertEquals(Arrays.asList("h3", "h2", "h1"), local(null));
        // With arguments 1 and 1 the second item of h3, h2, h1 is h2. Within groupA's h2, h1 it is
        // h1.
        assertEquals(Collections.singletonList("h2"), ids(answer(c -> sdk.getActionHistory(1, 1, null, c))));
        assertEquals(Collections.singletonList("h1"),
                ids(answer(c -> sdk.getActionHistory(1, 1, Collections.singletonList("groupA"), c))));
        assertEquals(Collections.singletonList("h3"), local(Collections.singletonList("groupB")));

        // A single delete goes to the device path, with the group in Authorization and the history
        // id in the body.
        assertTrue(done(c -> sdk.deleteActionHistory("groupA", "h2", 2000L, c)).isSucceeded());
        assertEquals(Arrays.asList("h3", "h1"), local(null));
        String uuid = sdk.controller.getDataRegistry().getString(io.selvedex.sdk.data.EventType.STRING_UUID, null);
        List<SdkServer.Request> one = server.received("/api/v6/actionhistory/" + KEY + "/device/" + uuid);
        assertEquals("DELETE", one.get(0).method);
        assertEquals("groupA", one.get(0).authorization);
        assertEquals("h2", new JSONObject(one.get(0).body).getString("history_id"));

        assertTrue(done(c -> sdk.deleteAllActionHistory("groupA", ActionHistoryIdType.USER_ID, c)).isSucceeded());
        assertTrue(local(null).isEmpty());
        // Deleting all with USER_ID goes to the user path.
        assertEquals(1, server.received("/api/v6/actionhistory/" + KEY + "/user/" + uuid).size());

        // Refetching refills the local store so that each clearing call has rows to remove.
        ids(answer(c -> sdk.fetchActionHistoryFromServer("groupA", ActionHistoryIdType.DEVICE_ID, null, c)));
        assertTrue(done(sdk::clearSyncedActionHistoryInLocalDB).isSucceeded());
        assertTrue(local(null).isEmpty());
        ids(answer(c -> sdk.fetchActionHistoryFromServer("groupA", ActionHistoryIdType.DEVICE_ID, null, c)));
        sdk.clearAllActionHistoryInLocalDB();
        assertTrue(local(null).isEmpty());

        // A body without a histories key gives an empty success.
        server.put(LIST, "{}");
        assertTrue(ids(answer(c -> sdk.fetchActionHistoryFromServer("groupA", ActionHistoryIdType.DEVICE_ID, null, c))).isEmpty());
    }

    @Test
    public void serverFailuresAnswerWithTheFittingError() throws Exception {
        start();
        server.status(LIST, 500);
        Result<List<ActionHistory>> fetched =
                answer(c -> sdk.fetchActionHistoryFromServer("g", ActionHistoryIdType.USER_ID, null, c));
        assertFalse(fetched.isSucceeded());
        assertTrue(fetched.toString(), fetched.toString().contains("SYNC_SERVER_ERROR"));

        String uuid = sdk.controller.getDataRegistry().getString(io.selvedex.sdk.data.EventType.STRING_UUID, null);
        // Both delete paths fail with 500, since deleting all with USER_ID uses the user path and
        // a single delete uses the device path. Each call answers DELETE_REMOTE_DB_FAIL_ERROR.
        server.status("/api/v6/actionhistory/" + KEY + "/user/" + uuid, 500);
        server.status("/api/v6/actionhistory/" + KEY + "/device/" + uuid, 500);
        assertTrue(done(c -> sdk.deleteAllActionHistory("g", ActionHistoryIdType.USER_ID, c)).toString()
                .contains("DELETE_REMOTE_DB_FAIL_ERROR"));
        assertTrue(done(c -> sdk.deleteActionHistory("g", "h1", 1L, c)).toString()
                .contains("DELETE_REMOTE_DB_FAIL_ERROR"));
    }
}
