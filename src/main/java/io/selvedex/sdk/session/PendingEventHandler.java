package io.selvedex.sdk.session;

import android.content.Context;

import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.repository.EventDispatcher;

/**
 * What the session code needs to finish a first open: the registry, the components, the context.
 */
public class PendingEventHandler {
    public final EventDispatcher dispatcher;
    public final ComponentProvider container;
    public final Context context;

    public PendingEventHandler(EventDispatcher dispatcher, ComponentProvider container, Context context) {
        this.dispatcher = dispatcher;
        this.container = container;
        this.context = context;
    }
}
