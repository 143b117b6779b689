package io.selvedex.sdk.inappmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.repository.RepositoryImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest extends SdkTestBase {
    static final String IAM = "/api/v6/inappmessage/campaigns/get";
    static final String CONFIG = "/sdk.config/sinmungoAppKey12345678/config.json";
    byte[] png;

    @Before
    public void inAppMessagesOn() throws Exception {
        server.put(CONFIG, "{\"in_app_message\":1}");
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_com_selvedex_inappmessage_default_image.png"));
    }

    /** A campaign as the campaigns endpoint sends it: portrait only, shown on "buy", no caps. */
    JSONObject campaign(String id, String type, String layout, int priority) throws Exception {
        return new JSONObject().put("campaign_id", id).put("type", type).put("layout", layout)
                .put("page_orientation", new JSONArray().put("portrait"))
                .put("timezone_type", "Local").put("timezone_offset", 0)
                .put("start_datetime", "2020-01-01T00:00:00Z").put("end_datetime", "2099-01-01T00:00:00Z")
                .put("last_updated_datetime", "2024-01-01T00:00:00.0000000Z")
                .put("triggers", new JSONArray().put(new JSONObject().put("evt", "buy").put("type", "inappevent").put("priority", priority)))
                .put("available_time", new JSONArray())
                .put("frequency_cap", new JSONObject().put("per_session", 0).put("per_user", 0))
                .put("contents", new JSONObject()
                        .put("text", new JSONObject().put("title", "T " + id).put("title_color", "#112233").put("body", "B " + id).put("body_color", "#445566").put("align", "center"))
                        .put("image", new JSONObject().put("url", new JSONObject().put("portrait", server.url("/img/" + id + ".png")))));
    }

    void serve(String checksum, JSONObject... campaigns) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : campaigns) list.put(c);
        server.put(IAM, new JSONObject().put("data", new JSONObject().put("status", "changed").put("checksum", checksum)
                .put("minutes_to_expiry", 60).put("in_app_messages", list)).toString());
    }

    RepositoryImpl repo() {
        return (RepositoryImpl) ((ServiceLocator) controller().context).getRepository();
    }

    /** Runs what the SDK's threads hold, then what they posted to the main thread. */
    void drain() throws Exception {
        for (int i = 0; i < 2; i++) {
            settle(sdk);
            repo().inAppMessageExecutor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            repo().inAppMessageDao.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Result<Empty> fetch() throws Exception {
        BlockingQueue<Result<Empty>> results = new ArrayBlockingQueue<>(4);
        sdk.fetchInAppMessage(results::add);
        settle(sdk);
        Result<Empty> result = results.poll(20, TimeUnit.SECONDS);
        drain();
        return result;
    }

    List<DfnInAppMessage> all() throws Exception {
        BlockingQueue<Result<List<DfnInAppMessage>>> results = new ArrayBlockingQueue<>(4);
        sdk.getAllInAppMessage(results::add);
        settle(sdk);
        return ((io.selvedex.sdk.domain.model.Success<List<DfnInAppMessage>>) results.poll(20, TimeUnit.SECONDS)).value;
    }

    @Test
    public void fetchStoresCampaignsSavesImagesAndDropsGoneOnes() throws Exception {
        BlockingQueue<Result<Empty>> autoFetched = new ArrayBlockingQueue<>(4);
        sdk.addObserverToInAppMessageAutoFetchObservable(autoFetched::add);
        server.put("/img/A.png", png);
        serve("c1", campaign("A", "modal", "image", 1), campaign("B", "modal", "text", 1));
        resumed();
        // the session fetches by itself: nothing is cached yet
        assertTrue(autoFetched.poll(20, TimeUnit.SECONDS).isSucceeded());
        drain();
        List<DfnInAppMessage> stored = all();
        assertEquals(2, stored.size());
        DfnInAppMessage a = stored.get(0).getCampaignId().equals("A") ? stored.get(0) : stored.get(1);
        assertNotNull("image downloaded and saved", a.getPortraitImage());
        assertEquals(1, server.received("/img/A.png").size());

        sdk.setInAppMessageToken("token-1");
        server.put(IAM, "{\"data\":{\"status\":\"unchanged\",\"checksum\":\"c1\",\"minutes_to_expiry\":60}}");
        assertTrue(fetch().isSucceeded());
        assertEquals(2, all().size());
        SdkServer.Request asked = server.received(IAM).get(1);
        assertEquals("token-1", asked.authorization);
        assertEquals("c1", new JSONObject(asked.body).getString("checksum"));

        serve("c2", campaign("A", "modal", "image", 1));
        assertTrue(fetch().isSucceeded());
        assertEquals(1, all().size());
        assertEquals("A", all().get(0).getCampaignId());
        assertEquals("an unchanged image url is not fetched again", 1, server.received("/img/A.png").size());
    }
}
