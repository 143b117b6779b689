package io.selvedex.sdk.gdpr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import io.selvedex.sdk.StandInServerApp;
import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdkserver.SdkServer;

/**
 * The SDK started as the app starts it (its manifest keys, resumed by the first activity), with the
 * server setting pointed at a stand-in server before the start, so the start's config read reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class ServerSdkTestBase {
    static final String KEY = "sinmungoAppKey12345678";
    static final String BULK = "/api/v6/event/bulk/" + KEY;
    static final String CONFIG = "/sdk.config/" + KEY + "/config.json";
    SdkServer server;
    AbxFacade sdk;

    @Before
    public void startServer() throws Exception {
        StandInServerApp.forgetEarlierSdks();
        server = new SdkServer();
    }

    @After
    public void stopServer() {
        if (sdk != null) StandInServerApp.stop(sdk);
        server.stop();
    }

    /** Creates the SDK as the app's start does and lets the first activity resume. */
    AbxFacade start() throws Exception {
        sdk = new AbxFacade(RuntimeEnvironment.getApplication(), KEY, "sinmungoSecretKey12345", null) {
            @Override
            public void setServerMode(Context context) {
                server.pointSdkHere();
            }
        };
        settle();
        sdk.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        settle();
        return sdk;
    }

    SdkController controller() {
        return (SdkController) sdk.controller;
    }

    /** Waits until the SDK's command thread has run everything given to it so far. */
    void settle() throws Exception {
        controller().executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    /** Calls the SDK and waits for the answer it gives its Completion. */
    <T> Result<T> answer(Consumer<Completion<Result<T>>> call) throws Exception {
        BlockingQueue<Result<T>> results = new ArrayBlockingQueue<>(4);
        call.accept(results::add);
        Result<T> result = results.poll(20, TimeUnit.SECONDS);
        if (result == null) throw new AssertionError("no answer");
        return result;
    }

    Result<Empty> done(Consumer<Completion<Result<Empty>>> call) throws Exception {
        return answer(call);
    }

    Result<Empty> flushAll() throws Exception {
        return done(sdk::flushAllEvents);
    }

    /** group:name of every event the bulk endpoint received. */
    List<String> sentNames() throws Exception {
        List<String> out = new ArrayList<>();
        for (SdkServer.Request r : server.received(BULK)) {
            JSONArray evts = new JSONObject(r.body).getJSONArray("evts");
            for (int i = 0; i < evts.length(); i++) {
                out.add(evts.getJSONObject(i).getString("group") + ":" + evts.getJSONObject(i).getString("event_name"));
            }
        }
        return out;
    }
}
