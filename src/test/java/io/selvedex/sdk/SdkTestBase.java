/*
 * Gives SDK tests the server and SDK that StandInServerApp built when Robolectric created the
 * application. It also provides helpers that wait for the SDK's command executor and read what the
 * bulk endpoint received. SDK work runs on that executor, so the helpers settle after each action
 * before anything reads state.
 */
package io.selvedex.sdk;

import android.app.Activity;

import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sdkserver.SdkServer;

/**
 * The app as started by the host (StandInServerApp: its SDK on a stand-in server on this machine from
 * the first request); each test's SDK is stopped after it.
 */
@Config(application = StandInServerApp.class)
public abstract class SdkTestBase {
    /**
     * The path ends with the 22-character app key the SDK is made with.
     */
    protected static final String BULK = "/api/v6/event/bulk/sinmungoAppKey12345678";
    protected SdkServer server;
    protected AbxFacade sdk;

    @Before
    public void startServer() throws Exception {
        StandInServerApp app = (StandInServerApp) RuntimeEnvironment.getApplication();
        server = app.server;
        sdk = app.selvedex;
    }

    @After
    public void stopServer() {
        // Stopping the SDK before its server leaves no end_session timer or queued command to run
        // afterwards.
        if (sdk != null) StandInServerApp.stop(sdk);
        server.stop();
    }

    protected SdkController controller() {
        return (SdkController) sdk.controller;
    }

    /** Waits until the SDK's command thread has run everything given to it so far. */
    protected static void settle(AbxFacade facade) throws Exception {
        ((SdkController) facade.controller).executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    protected ActivityController<Activity> resumed() throws Exception {
        // setup() takes the plain Activity through resume, and settle lets the SDK finish reacting
        // to it.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        settle(sdk);
        return activity;
    }

    protected Result<Empty> flushAll() throws Exception {
        BlockingQueue<Result<Empty>> results = new ArrayBlockingQueue<>(100);
        // The completion adds each result to the queue.
        sdk.flushAllEvents(results::add);
        settle(sdk);
        // Returns null if no result arrives within 20 seconds.
        return results.poll(20, TimeUnit.SECONDS);
    }

    /** Every event the bulk endpoint received, in order. */
    protected List<JSONObject> sentEvents() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (SdkServer.Request r : server.received(BULK)) {
            JSONArray evts = new JSONObject(r.body).getJSONArray("evts");
            for (int i = 0; i < evts.length(); i++) out.add(evts.getJSONObject(i));
        }
        return out;
    }

    protected List<String> sentNames() throws Exception {
        List<String> out = new ArrayList<>();
        // Each entry reads group:event_name, for example "custom:kept".
        for (JSONObject e : sentEvents()) out.add(e.getString("group") + ":" + e.getString("event_name"));
        return out;
    }
}
