/*
 * A Runnable that, when run, sends the deferred deeplink request by connecting the completion
 * request with the connection's request.
 */
package io.selvedex.sdk.session;

import io.selvedex.sdk.network.ApiConnection;
import io.selvedex.sdk.network.CompletionRequest;

/**
 * Sends the deferred deeplink request; its answer completes the handler's callback.
 */
public class DeferredDeeplinkRunnable implements Runnable {
    public final PendingEventHandler pending;
    public final CompletionRequest handler;
    public final ApiConnection connection;

    public DeferredDeeplinkRunnable(PendingEventHandler pending, CompletionRequest handler, ApiConnection connection) {
        this.pending = pending;
        this.handler = handler;
        this.connection = connection;
    }

    @Override
    public void run() {
        // connection.request is read when run is called, not when the runnable is built.
        handler.connect(connection.request);
    }
}
