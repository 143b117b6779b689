/*
 * Tests the SDK's user-data commands against a local test server: GDPR forget-me, delete-and-stop,
 * and restart. Each test starts the SDK through the base class's start. It may set the server's
 * status code for an endpoint, then calls the SDK and waits with settle for the command thread. It
 * then checks the data registry, the controller's context type and the requests the server
 * received. The ran list records the success and failure callbacks in the order they run, so a
 * test can assert which one fired.
 */
package io.selvedex.sdk.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.initializing.SdkFacade;
import io.selvedex.sdk.initializing.StoppedAbxContext;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class GdprDeleteRestartTest extends ServerSdkTestBase {
    static final String GDPR = "/api/opengdpr_requests";
    /**
     * The delete and initialize endpoints end with the app key, so these paths match only this
     * SDK's requests.
     */
    static final String DELETE = "/api/v6/delete/" + KEY;
    static final String INIT = "/api/v6/initialize/" + KEY;
    /**
     * A thread-safe list, because the callbacks are handed to the SDK and may run on its threads
     * while the test thread reads the list.
     */
    final List<String> ran = new CopyOnWriteArrayList<>();

    EventDispatcher registry() {
        return sdk.controller.getDataRegistry();
    }

    Result<List<ActionHistory>> localHistories() throws Exception {
        // Blocks in answer for up to 20 seconds until the SDK hands the read's result to the
        // completion.
        return answer(c -> sdk.getAllActionHistory(null, c));
    }

    @Test
    public void forgetMeTellsServerDropsWaitingEventsStopsSdkAndResendsUntilHeard() throws Exception {
        start();
        sdk.event("before_forget");
        // A 500 makes the first forget-me request fail: the forget-me flag is stored as 1, but the
        // server-sync value stays 0.
        server.status(GDPR, 500);
        sdk.gdprForgetMe();
        settle();
        assertEquals(1L, registry().getLong(EventType.LONG_GDPR_FORGETME, 0L));
        // The default of -1 makes the assertion prove that a 0 was actually stored, not just that
        // the key is absent.
        assertEquals(0L, registry().getLong(EventType.LONG_GDPR_FORGETME_SERVER_SYNC, -1L));
        assertTrue(controller().abxContext instanceof StoppedAbxContext);
        assertTrue(sdk.isSelvedexDisabled());
        JSONObject request = new JSONObject(server.received(GDPR).get(0).body);
        assertEquals(KEY, request.getString("appkey"));
        assertEquals("erasure", request.getString("request_type"));

        // Once the server answers 200, a second forget-me resends the request because it was never
        // heard, and the sync value becomes 1; two requests in all.
        server.status(GDPR, 200);
        sdk.gdprForgetMe();
        settle();
        assertEquals(1L, registry().getLong(EventType.LONG_GDPR_FORGETME_SERVER_SYNC, -1L));
        assertEquals(2, server.received(GDPR).size());

        // After the server has heard it, a third call sends nothing. Events logged while stopped
        // are not sent either, so the flush fails.
        sdk.gdprForgetMe();
        sdk.event("after_forget");
        settle();
        assertEquals(2, server.received(GDPR).size());
        assertFalse(flushAll().isSucceeded());
        // This event was logged before the forget-me, yet it never reaches the server, so waiting
        // events were dropped.
        assertFalse(sentNames().contains("custom:before_forget"));
        assertFalse(sentNames().contains("custom:after_forget"));
    }

    @Test
    public void deleteWipesLocalDataKeepingKeysStopsSdkAndRestartBringsItBack() throws Exception {
        start();
        // Serves one history so that the fetch stores it locally; after the delete, the local read
        // must fail.
        server.put(ActionHistoryTest.LIST, "{\"histories\":[{\"history_id\":\"h1\",\"timestamp\":1}]}");
        Result<List<ActionHistory>> fetched =
                answer(c -> sdk.fetchActionHistoryFromServer("g", ActionHistoryIdType.DEVICE_ID, null, c));
        assertTrue(fetched.isSucceeded());
        sdk.deleteUserDataAndStopSDK("order", () -> ran.add("deleted"), () -> ran.add("delete failed"));
        settle();
        assertEquals(Collections.singletonList("deleted"), ran);
        assertEquals("DELETE", new JSONObject(server.received(DELETE).get(0).body).getString("request_type"));
        // The app key and secret key survive the delete, while the first-open id is wiped.
        assertEquals(KEY, registry().getString(EventType.STRING_APPKEY, null));
        assertEquals("sinmungoSecretKey12345", registry().getString(EventType.STRING_SECRETKEY, null));
        assertNull(registry().getString(EventType.STRING_LAST_FIRSTOPEN_ID, null));
        assertTrue(registry().getBoolean(EventType.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, false));
        assertTrue(controller().abxContext instanceof StoppedAbxContext);
        assertTrue(sdk.isSelvedexDisabled());
        assertFalse(localHistories().isSucceeded());

        sdk.restartSDK(KEY, () -> ran.add("restarted"), () -> ran.add("restart failed"));
        settle();
        // A second settle covers work that the first round queues onto the command thread during
        // the restart.
        settle();
        assertEquals(Arrays.asList("deleted", "restarted"), ran);
        // Exactly one initialize request reaches the server, after which the local history read
        // works again.
        assertEquals(1, server.received(INIT).size());
        assertTrue(controller().abxContext instanceof SdkFacade);
        assertFalse(sdk.isSelvedexDisabled());
        assertTrue(localHistories().toString(), localHistories().isSucceeded());
        sdk.event("after_restart");
        assertTrue(flushAll().isSucceeded());
        assertTrue(sentNames().toString(), sentNames().contains("custom:after_restart"));
    }

    @Test
    public void failedDeleteRunsFailureAndStillStopsUnsynced() throws Exception {
        start();
        server.status(DELETE, 500);
        sdk.deleteUserDataAndStopSDK("order", () -> ran.add("deleted"), () -> ran.add("delete failed"));
        settle();
        assertEquals(Collections.singletonList("delete failed"), ran);
        assertTrue(registry().getBoolean(EventType.BOOLEAN_IS_SDK_STOPPED, false));
        assertFalse(registry().getBoolean(EventType.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, true));
        assertTrue(controller().abxContext instanceof StoppedAbxContext);
    }

    @Test
    public void restartTheServerMissedRunsTheSdkAndIsSentAgainWithItsInitEventUntilHeard() throws Exception {
        start();
        // Null callbacks are passed, so this delete reports to no one.
        sdk.deleteUserDataAndStopSDK("order", null, null);
        settle();
        // Trace: the first restart gets a 500 and runs the failure callback, yet the SDK still
        // runs. The second restart is resent and heard. The third sends no new initialize request,
        // so two requests are received in all.
        for (int code : new int[]{500, 200, 200}) {
            server.status(INIT, code);
            sdk.restartSDK(KEY, () -> ran.add("restarted"), () -> ran.add("restart failed"));
            settle();
            settle();
            assertTrue(controller().abxContext instanceof SdkFacade);
        }
        assertEquals(Arrays.asList("restart failed", "restarted", "restarted"), ran);
        List<sdkserver.SdkServer.Request> inits = server.received(INIT);
        assertEquals(2, inits.size());
        // The request that was heard carries the restart's init event under events, keyed by evt.
        assertTrue(new JSONObject(inits.get(1).body).getJSONObject("events").has("evt"));
    }
}
