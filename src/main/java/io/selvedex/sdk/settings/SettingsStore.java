package io.selvedex.sdk.settings;

/**
 * Named string settings of the SDK.
 */
public interface SettingsStore {
    String get(String key, String defaultValue);

    void set(String key, String value);
}
