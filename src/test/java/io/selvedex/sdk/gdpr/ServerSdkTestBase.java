package io.selvedex.sdk.gdpr;

import android.app.Activity;
import android.app.Application;

import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.StandInServerApp;
import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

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
public abstract class ServerSdkTestBase extends SdkTestBase {
    static final String KEY = "sinmungoAppKey12345678";
    static final String CONFIG = "/sdk.config/" + KEY + "/config.json";

    @Before
    @Override
    public void startServer() throws Exception {
        StandInServerApp.forgetEarlierSdks();
        server = new SdkServer();
    }

    /** Creates the SDK as the app's start does and lets the first activity resume. */
    AbxFacade start() throws Exception {
        sdk = StandInServerApp.sdkOn(server, RuntimeEnvironment.getApplication(), KEY, "sinmungoSecretKey12345");
        settle();
        sdk.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        settle();
        return sdk;
    }

    /** Waits until the SDK's command thread has run everything given to it so far. */
    void settle() throws Exception {
        settle(sdk);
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

    @Override
    protected Result<Empty> flushAll() throws Exception {
        return done(sdk::flushAllEvents);
    }
}
