package io.selvedex.sdk.core;

/**
 * Tells the session code whether the app is in the foreground.
 */
public class SessionProvider {
    public final ServiceLocator locator;

    public SessionProvider(ServiceLocator locator) {
        this.locator = locator;
    }

    public boolean isForeground() {
        return locator.getEventPackageRepository().foreground.get();
    }
}
