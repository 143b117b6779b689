package io.selvedex.sdk.settings;

/**
 * Named string settings of the SDK.
 */
public interface SettingsStore {
}
