/*
 * Checks how custom and abx events travel from the SDK to the bulk endpoint. Events are queued,
 * cut into packages and posted as an "evts" array. Packages that fail to send are stored in the
 * data registry until a later flush. Tests that change the count or time interval restore it in a
 * finally block, so the change does not outlast the test even when an assertion fails.
 */
package io.selvedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.selvedex.sdk.core.UnsentEventQueue;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkEventsTest extends SdkTestBase {

    @Test
    public void eventsGoThroughTheQueueTenToAPackage() throws Exception {
        resumed();
        // With a count interval of 10, the ten custom events fill one package that is sent without
        // a flush. The five abx events are too few to trigger a send.
        sdk.setCountInterval(10);
        try {
            for (int i = 0; i < 10; i++) sdk.event("custom_" + i, new JSONObject().put("n", i));
            for (int i = 0; i < 5; i++) sdk.postAbxEvent("abx_" + i);
            settle(sdk);
            boolean fullPackageSent = false;
            for (SdkServer.Request r : server.received(BULK)) {
                JSONArray evts = new JSONObject(r.body).getJSONArray("evts");
                // A package of exactly ten events ending with custom_9 shows that the send kept
                // the logging order.
                fullPackageSent |= evts.length() == 10 && evts.getJSONObject(9).getString("event_name").equals("custom_9");
                assertTrue(evts.length() <= 10);
            }
            assertTrue("10 events are sent without a flush", fullPackageSent);
            assertFalse(sentNames().contains("abx:abx_0"));
        } finally {
            sdk.setCountInterval(30);
        }
        // The flush sends what is left, including the five abx events.
        assertTrue(flushAll().isSucceeded());
        assertTrue(sentNames().containsAll(Arrays.asList("custom:custom_3", "abx:abx_0", "abx:abx_4")));
        // Params travel with their event: custom_3 was logged with n = 3.
        JSONObject third = sentEvents().get(sentNames().indexOf("custom:custom_3"));
        assertEquals(3, third.getJSONObject("param").getInt("n"));
        // The body's common.appkey is the same 22-character key that ends the BULK path.
        assertEquals("sinmungoAppKey12345678", new JSONObject(server.received(BULK).get(0).body)
                .getJSONObject("common").getString("appkey"));
    }

    @Test
    public void failedSendKeepsThePackageForTheNextFlush() throws Exception {
        resumed();
        // The server still records a request it answers with 500, so the failed try counts once in
        // sentNames.
        server.status(BULK, 500);
        sdk.event("kept");
        assertFalse(flushAll().isSucceeded());
        EventDispatcher registry = controller().getDataRegistry();
        assertTrue(registry.getString(EventType.STRING_UNSENT_EVENTPACKAGES, "").contains("\"kept\""));
        assertEquals(1, Collections.frequency(sentNames(), "custom:kept"));

        server.status(BULK, 200);
        assertTrue(flushAll().isSucceeded());
        assertEquals("sent again", 2, Collections.frequency(sentNames(), "custom:kept"));
        // Once the resend succeeds, the stored list is empty and serialized as "[]".
        assertEquals("[]", registry.getString(EventType.STRING_UNSENT_EVENTPACKAGES, null));

        server.status(BULK, 500);
        sdk.event("kept_without_completion");
        // With a null completion the failed package is still kept. The two sends counted below are
        // the failed try and the successful flush.
        sdk.flushAllEvents(null);
        settle(sdk);
        server.status(BULK, 200);
        assertTrue(flushAll().isSucceeded());
        assertEquals(2, Collections.frequency(sentNames(), "custom:kept_without_completion"));
    }

    @Test
    public void storedPackagesComeBackInTensAndAtMostThousandEvents() throws Exception {
        EventDispatcher registry = controller().getDataRegistry();
        JSONArray events = new JSONArray();
        for (int i = 0; i < 1005; i++) {
            events.put(new JSONObject().put("log_id", "id" + i).put("group", "custom").put("event_name", "e" + i)
                    .put("event_datetime", "20260101000000000"));
        }
        registry.put(new EventLog(EventType.STRING_UNSENT_EVENTPACKAGES,
                new JSONArray().put(new JSONObject().put("eventModels", events)).toString(), 5, "test", false));
        // The sender does nothing, so constructing the queue alone fills pendingPackages from the
        // registry.
        UnsentEventQueue queue = new UnsentEventQueue((pkg, callback) -> { }, registry);
        // The 1005 stored events come back as the newest 1000: e0 to e4 are dropped, and the rest
        // are cut into 100 packages of 10, the first starting at e5.
        assertEquals(100, queue.pendingPackages.size());
        assertEquals("e5", queue.pendingPackages.getFirst().events.iterator().next().name);
    }

    @Test
    public void filterAndSamplingDropEvents() throws Exception {
        resumed();
        EventDispatcher registry = controller().getDataRegistry();
        registry.put(new EventLog(EventType.STRING_S3_CONFIG_EVENT_SAMPLING_DATA,
                "{\"id_type\":\"adid\",\"ratios\":{\"custom:sampled\":0,\"custom:kept\":100}}", 5, "test", true));
        // The empty name is filtered out. Ratio 0 drops "sampled" while ratio 100 keeps "kept".
        sdk.event("");
        sdk.event("sampled");
        sdk.event("kept");
        assertTrue(flushAll().isSucceeded());
        List<String> names = sentNames();
        assertTrue(names.contains("custom:kept"));
        assertFalse(names.contains("custom:sampled"));
        assertFalse(names.contains("custom:"));
    }

    @Test
    public void postSameAbxEventPagesOneEvent() throws Exception {
        resumed();
        sdk.postSameAbxEvent("viewed", Arrays.asList(new JSONObject().put("item", "a"), new JSONObject().put("item", "b")));
        assertTrue(flushAll().isSucceeded());
        List<JSONObject> pages = new ArrayList<>();
        for (JSONObject e : sentEvents()) if (e.getString("event_name").equals("viewed")) pages.add(e);
        assertEquals(2, pages.size());
        // Both pages share one log_id and differ by the abx:page param, written as "long:1" and
        // "long:2". Each page carries its own params.
        assertEquals(pages.get(0).getString("log_id"), pages.get(1).getString("log_id"));
        assertEquals("long:1", pages.get(0).getJSONObject("param").getString("abx:page"));
        assertEquals("b", pages.get(1).getJSONObject("param").getString("item"));
        assertEquals("long:2", pages.get(1).getJSONObject("param").getString("abx:page"));
    }

    @Test
    public void timeIntervalDrivesTheUploadTimer() throws Exception {
        resumed();
        sdk.event("timed");
        settle(sdk);
        sdk.setTimeInterval(300);
        try {
            // Polls for up to 100 × 100 ms, so only the 300 interval, with no flush, can send the
            // event.
            for (int i = 0; i < 100 && !sentNames().contains("custom:timed"); i++) Thread.sleep(100);
            assertTrue(sentNames().contains("custom:timed"));
        } finally {
            sdk.setTimeInterval(60000);
        }
    }
}
