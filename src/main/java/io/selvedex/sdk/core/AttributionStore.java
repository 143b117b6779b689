package io.selvedex.sdk.core;

import io.selvedex.sdk.repository.EventDispatcher;

/**
 * Holds the registry the ids an install is attributed by are kept in.
 */
public class AttributionStore {
    public final EventDispatcher registry;

    public AttributionStore(EventDispatcher registry) {
        this.registry = registry;
    }
}
