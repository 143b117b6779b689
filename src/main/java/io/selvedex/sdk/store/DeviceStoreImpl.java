/*
 * Backs the registry's DeviceStore with one private SharedPreferences file. It reads every entry
 * back as a string and writes each change synchronously with commit.
 */
package io.selvedex.sdk.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * DeviceStore on the app's SharedPreferences.
 */
public class DeviceStoreImpl implements DeviceStore {
    public final SharedPreferences preferences;

    public DeviceStoreImpl(Context context) {
        preferences = context.getSharedPreferences("selvedex_registry", Context.MODE_PRIVATE);
    }

    @Override
    public Map<String, String> readAll() {
        HashMap<String, String> out = new HashMap<>();
        for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
            // String.valueOf turns any stored type into text, so a stored int 5 reads back as "5".
            out.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return out;
    }

    @Override
    public void write(Map<String, String> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> e : values.entrySet()) {
            // A null value deletes its key, so {a=null, b="x"} removes a and sets b in one commit.
            if (e.getValue() == null) editor.remove(e.getKey());
            else editor.putString(e.getKey(), e.getValue());
        }
        editor.commit();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    @Override
    public void clear() {
        preferences.edit().clear().commit();
    }
}
