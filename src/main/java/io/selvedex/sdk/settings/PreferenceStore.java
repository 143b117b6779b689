package io.selvedex.sdk.settings;

import io.selvedex.sdk.configuration.AbxFacade;

/**
 * The settings the facade keeps for the app, on the shared settings store.
 */
public class PreferenceStore {
    public final AbxFacade facade;
    public final SettingsStore store;

    public PreferenceStore(AbxFacade facade, SettingsStore store) {
        this.facade = facade;
        this.store = store;
    }
}
