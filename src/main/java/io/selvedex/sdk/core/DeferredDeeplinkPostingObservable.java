package io.selvedex.sdk.core;

import io.selvedex.sdk.component.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of the deferred deeplink the server gives a first open.
 */
public class DeferredDeeplinkPostingObservable {
    public final List<IObserver<String>> observers = new CopyOnWriteArrayList<>();

    public static class InstanceHolder {
        public static final DeferredDeeplinkPostingObservable instance = new DeferredDeeplinkPostingObservable();
    }

    public void handle(String deeplink) {
        for (IObserver<String> o : observers) o.update(deeplink);
    }
}
