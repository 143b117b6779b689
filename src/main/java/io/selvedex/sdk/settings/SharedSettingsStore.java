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

    @Override
    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
