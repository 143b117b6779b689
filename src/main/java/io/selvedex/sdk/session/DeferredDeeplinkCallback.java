/*
 * Network callback for the deferred deeplink request. On success, it posts a DeeplinkParser over
 * the response to the main looper, which hands the response to the deferred deeplink observable.
 * On failure, it only logs the response code.
 */
package io.selvedex.sdk.session;

import android.os.Handler;
import android.os.Looper;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.DeeplinkParser;
import io.selvedex.sdk.core.DeferredDeeplinkPostingObservable;
import io.selvedex.sdk.network.ApiConnection;

/**
 * Hands the server's answer for a first open to the deferred deeplink observers, on the main
 * thread.
 */
public class DeferredDeeplinkCallback implements ApiConnection.Callback {
    public final PendingEventHandler handler;

    public DeferredDeeplinkCallback(PendingEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(String response, int responseCode, Object state) {
        // Posting to the main looper runs the parser on the main thread, whatever thread the
        // answer arrives on.
        new Handler(Looper.getMainLooper()).post(
                new DeeplinkParser(DeferredDeeplinkPostingObservable.InstanceHolder.instance, response));
    }

    @Override
    public void onFailure(int responseCode, Object state) {
        AbxLog.d("deferred deeplink request failed: " + responseCode, true);
    }
}
