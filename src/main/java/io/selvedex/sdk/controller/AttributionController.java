/*
 * Pairs the registry with the attribution store for components that take both; it only keeps the
 * two references given to its constructor.
 */
package io.selvedex.sdk.controller;

import io.selvedex.sdk.core.AttributionStore;
import io.selvedex.sdk.repository.EventDispatcher;

/**
 * Holds the attribution store of this install.
 */
public class AttributionController {
    public final EventDispatcher registry;
    public final AttributionStore store;

    public AttributionController(EventDispatcher registry, AttributionStore store) {
        this.registry = registry;
        this.store = store;
    }
}
