package io.selvedex.sdk.local;

import io.selvedex.sdk.event.EventPackage;

/**
 * The store of the SDK's first version, read once when upgrading.
 */
public interface LegacyStore {
    boolean hasLegacyTables();

    String getStringValue(String key);

    EventPackage loadEvents();

    void dropLegacyTables();
}
