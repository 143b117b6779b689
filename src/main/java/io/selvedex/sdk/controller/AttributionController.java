package io.selvedex.sdk.controller;

import io.selvedex.sdk.core.AttributionStore;
import io.selvedex.sdk.repository.EventDispatcher;

/**
 * Tells whether this install has been attributed (a first open was recorded).
 */
public class AttributionController {
    public final EventDispatcher registry;
    public final AttributionStore store;

    public AttributionController(EventDispatcher registry, AttributionStore store) {
        this.registry = registry;
        this.store = store;
    }

    public boolean isAttributed() {
        return store.getFirstOpenId() != null;
    }
}
