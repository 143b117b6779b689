package io.selvedex.sdk.tracking;

import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.processor.EventProcessor;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app state the event flow depends on: whether the SDK has started, whether the app is in the
 * foreground, whether a resume waits to be handled.
 */
public class AppState implements EventProcessor {
    public final EventDispatcher registry;
    public final ComponentProvider component;
    public final AtomicBoolean isStarted = new AtomicBoolean(false);
    public final AtomicBoolean foreground = new AtomicBoolean(false);
    public final AtomicBoolean pendingResume = new AtomicBoolean(false);

    public AppState(EventDispatcher registry, ComponentProvider component) {
        this.registry = registry;
        this.component = component;
    }

    @Override
    public void create() {
        isStarted.set(false);
    }

    @Override
    public void open(OpenCallback callback) {
        isStarted.set(true);
        callback.onOpened(registry != null);
    }
}
