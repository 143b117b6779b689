/*
 * Passes each deeplink to every registered observer in list order. The list is copy-on-write, so
 * observers can be added or removed while handle iterates without a concurrent-modification error.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of the deeplinks the app was opened with.
 */
public class DeeplinkPostingObservable {
    public final List<IObserver<String>> observers = new CopyOnWriteArrayList<>();

    public static class InstanceHolder {
        public static final DeeplinkPostingObservable instance = new DeeplinkPostingObservable();
    }

    public void handle(String deeplink) {
        for (IObserver<String> o : observers) o.update(deeplink);
    }
}
