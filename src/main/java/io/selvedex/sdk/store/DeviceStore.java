package io.selvedex.sdk.store;

import java.util.Map;

/**
 * Persistent string storage of the registry.
 */
public interface DeviceStore {
    Map<String, String> readAll();

    void write(Map<String, String> values);

    void remove(String key);

    void clear();
}
