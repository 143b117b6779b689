/*
 * Holds a SharedPreferences file for SDK settings, opened in private mode under the given name
 * with a "selvedex_" prefix.
 */
package io.selvedex.sdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SettingsStore on SharedPreferences; one per process.
 */
public class SharedSettingsStore implements SettingsStore {
    public static SharedSettingsStore instance;
    public final SharedPreferences preferences;

    public SharedSettingsStore(Context context, String name) {
        preferences = context.getSharedPreferences("selvedex_" + name, Context.MODE_PRIVATE);
    }
}
