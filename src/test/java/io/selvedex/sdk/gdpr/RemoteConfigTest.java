package io.selvedex.sdk.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import beacon.TvBeacon;

import io.selvedex.sdk.core.ResultNotifier;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.initializing.StoppedAbxContext;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RemoteConfigTest extends ServerSdkTestBase {

    void stoppedAndSendsNothing() throws Exception {
        assertTrue(controller().abxContext instanceof StoppedAbxContext);
        int sent = server.received(BULK).size();
        sdk.event("while_stopped");
        assertFalse(flushAll().isSucceeded());
        assertEquals(sent, server.received(BULK).size());
    }

    @Test
    public void samplingInAppAndTvAttributionFlagsFromConfigAreActedOn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("selvedex_registry", Context.MODE_PRIVATE)
                .edit().putString("STRING_ADID", "stored-adid").commit();
        server.put(CONFIG, "{\"in_app_message\":1,\"tv_attribution\":1,\"event_sampling\":{\"id_type\":\"adid\","
                + "\"ratios\":{\"custom:sampled_out\":0,\"custom:kept\":100}}}");
        server.put("/api/v6/drworks/" + KEY, "{\"data\":{\"dfn_id\":\"dfn-7\"}}");
        TvBeacon beacon = TvBeacon.getInstance(RuntimeEnvironment.getApplication());
        beacon.dfnId = null;
        BlockingQueue<Result<Empty>> inAppFetched = new ArrayBlockingQueue<>(4);
        ResultNotifier.InstanceHolder.instance.observers.add(inAppFetched::add);
        start();
        sdk.event("sampled_out");
        sdk.event("kept");
        assertTrue(flushAll().isSucceeded());
        assertTrue(sentNames().toString(), sentNames().contains("custom:kept"));
        assertFalse(sentNames().contains("custom:sampled_out"));
        assertNotNull("the session's in-app fetch ends", inAppFetched.poll(20, TimeUnit.SECONDS));
        assertEquals(1, server.received("/api/v6/inappmessage/campaigns/get").size());
        assertEquals("dfn-7", sdk.controller.getDataRegistry().getString(EventType.STRING_DFN_ID, null));
        for (int i = 0; i < 400 && !"dfn-7".equals(beacon.dfnId); i++) Thread.sleep(50);
        assertEquals("dfn-7", beacon.dfnId);
    }

    @Test
    public void pauseInConfigStopsTheSdkAndItsSending() throws Exception {
        server.put(CONFIG, "{\"pause\":1}");
        start();
        assertTrue(sdk.isSelvedexDisabled());
        stoppedAndSendsNothing();
    }

    @Test
    public void allStopInConfigDisablesTheSdk() throws Exception {
        server.put(CONFIG, "{\"all_stop\":1}");
        start();
        assertTrue(sdk.isSelvedexDisabled());
        stoppedAndSendsNothing();
    }

    @Test
    public void disableSdkStopsItForThisRunWithoutStoredReason() throws Exception {
        start();
        assertFalse(sdk.isSelvedexDisabled());
        sdk.disableSDK("by app");
        assertFalse(sdk.isSelvedexDisabled());
        stoppedAndSendsNothing();
    }
}
