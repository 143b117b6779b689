package io.selvedex.sdk.configuration;

import io.selvedex.sdk.repository.EventDispatcher;

/**
 * Whatever can hand out the SDK registry.
 */
public interface AppConfiguration {
    EventDispatcher getDataRegistry();
}
