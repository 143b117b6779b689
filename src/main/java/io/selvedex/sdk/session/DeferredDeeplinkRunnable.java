package io.selvedex.sdk.session;

import io.selvedex.sdk.network.ApiConnection;

/**
 * Sends the deferred deeplink request and answers through the handler's callback.
 */
public class DeferredDeeplinkRunnable implements Runnable {
    public final PendingEventHandler pending;
    public final ApiConnection handler;
    public final ApiConnection connection;

    public DeferredDeeplinkRunnable(PendingEventHandler pending, ApiConnection handler, ApiConnection connection) {
        this.pending = pending;
        this.handler = handler;
        this.connection = connection;
    }

    @Override
    public void run() {
        handler.connect(connection.request);
    }
}
