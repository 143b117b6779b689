/*
 * Supplies one component on demand. get casts the container to ServiceLocator and maps the fixed
 * code to one of its components, so a given supplier returns the same kind of component on every
 * call.
 */
package actions;

import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.core.UploadTimer;
import io.selvedex.sdk.functional.ValueSupplier;

/**
 * Fetches the component selected by code from the container (the SDK's pipeline codes).
 */
public final class ComponentSupplier implements ValueSupplier<Object> {
    public final ComponentProvider container;
    public final int code;

    public ComponentSupplier(ComponentProvider container, int code) {
        this.container = container;
        this.code = code;
    }

    @Override
    public Object get() {
        // The cast runs before the switch, so the container must be a ServiceLocator. Any other
        // ComponentProvider throws ClassCastException, even for code 0, which never uses the
        // locator.
        ServiceLocator locator = (ServiceLocator) container;
        switch (code) {
            case 0:
                return UploadTimer.instance();
            case 1:
            case 8:
            case 21:
                return locator.getContext();
            case 2:
            case 6:
            case 18:
            case 24:
                return locator.timerObserverProvider.get();
            case 3:
            case 7:
                return locator.sessionGeneratorProvider.get();
            case 5:
                return locator.intentDispatcherProvider.get();
            case 9:
            case 10:
                return locator.getStorage();
            case 14:
                return locator.getEventRecorder();
            case 16:
            case 19:
                return locator.getSamplingFilter();
            case 23:
                return locator.getUserStateStore();
            // Every code not listed above, such as 4, 11 or a negative one, falls through to the
            // event queue.
            default:
                return locator.getEventQueue();
        }
    }
}
