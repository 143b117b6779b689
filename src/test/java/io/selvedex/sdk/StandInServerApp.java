package io.selvedex.sdk;

import android.content.Context;

import com.prinotix.app.sinmungos.SinmungoApplication;

import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.core.ActionNotifier;
import io.selvedex.sdk.core.BooleanObserverHub;
import io.selvedex.sdk.core.DeeplinkPostingObservable;
import io.selvedex.sdk.core.DeferredDeeplinkPostingObservable;
import io.selvedex.sdk.core.ResultNotifier;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.core.UploadTimer;
import io.selvedex.sdk.push.NetworkInfoProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;

/**
 * The app's start (SinmungoApplication) with its SDK on a stand-in server from the first request.
 */
public class StandInServerApp extends SinmungoApplication {
    public SdkServer server;

    @Override
    public void onCreate() {
        forgetEarlierSdks();
        try {
            server = new SdkServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }

    @Override
    protected AbxFacade newSdk(String appKey, String secretKey) {
        return sdkOn(server, this, appKey, secretKey);
    }

    /** An SDK made as the app makes it, on the given stand-in server from its first request. */
    public static AbxFacade sdkOn(SdkServer server, Context context, String appKey, String secretKey) {
        return new AbxFacade(context, appKey, secretKey, null) {
            @Override
            public void setServerMode(Context c) {
                server.pointSdkHere();
            }
        };
    }

    /**
     * The SDK's process-wide timer and hubs outlive a test: earlier tests' event queues would be
     * uploaded to this test's server and their listeners called. Run before a test's SDK is made.
     */
    public static void forgetEarlierSdks() {
        UploadTimer.instance().cancel();
        NetworkInfoProvider push = NetworkInfoProvider.getInstance();
        push.facade = null;
        push.remotePushMessageListener = null;
        push.localPushMessageListener = null;
        for (List<?> observers : Arrays.asList(UploadTimer.instance().observers, BooleanObserverHub.InstanceHolder.instance.observers,
                ActionNotifier.ActionNotifierHolder.instance.observers, ResultNotifier.InstanceHolder.instance.observers,
                DeeplinkPostingObservable.InstanceHolder.instance.observers,
                DeferredDeeplinkPostingObservable.InstanceHolder.instance.observers)) {
            observers.clear();
        }
    }

    /** Stops a test's SDK: no end_session timer left to fire into a later test, no commands left to run. */
    public static void stop(AbxFacade sdk) {
        SdkController controller = (SdkController) sdk.controller;
        ((ServiceLocator) controller.context).sessionGeneratorProvider.get().stopTimer();
        controller.executor.shutdownNow();
    }
}
