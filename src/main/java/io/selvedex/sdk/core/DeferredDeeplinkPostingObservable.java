package io.selvedex.sdk.core;

/**
 * Observers of the deferred deeplink the server gives a first open.
 */
public class DeferredDeeplinkPostingObservable extends DeeplinkPostingObservable {

    public static class InstanceHolder {
        public static final DeferredDeeplinkPostingObservable instance = new DeferredDeeplinkPostingObservable();
    }
}
