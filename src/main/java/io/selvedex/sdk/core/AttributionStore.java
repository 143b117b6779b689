package io.selvedex.sdk.core;

import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.repository.EventDispatcher;

/**
 * Reads the ids an install is attributed by.
 */
public class AttributionStore {
    public final EventDispatcher registry;

    public AttributionStore(EventDispatcher registry) {
        this.registry = registry;
    }

    public String getFirstOpenId() {
        return registry.getString(EventType.STRING_LAST_FIRSTOPEN_ID, null);
    }

    public String getDeeplinkId() {
        return registry.getString(EventType.STRING_LAST_DEEPLINK_ID, null);
    }
}
