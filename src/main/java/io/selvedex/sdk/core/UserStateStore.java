/*
 * Holds the user properties in memory. It loads them from the LAST_USER_PROPERTY JSON in the
 * device store at construction and writes the whole map back whenever apply changes something. get
 * hands out a copy of the map paired with the snapshot id read from the registry, so callers
 * cannot alter the held map. get, apply and save are synchronized on the store, so a snapshot
 * never sees a half-applied change.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.ConfigData;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.store.DeviceStore;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user properties, kept under LAST_USER_PROPERTY in the device store, with the
 * stored snapshot id.
 */
public class UserStateStore implements ModelProvider {
    public final DeviceStore storage;
    public final EventDispatcher registry;
    public final HashMap<String, Object> properties = new HashMap<>();

    public UserStateStore(DeviceStore storage, EventDispatcher registry) {
        this.storage = storage;
        this.registry = registry;
        String saved = storage.readAll().get("LAST_USER_PROPERTY");
        // With no saved entry the map starts empty; a malformed entry is logged and also leaves it
        // empty.
        if (saved != null) {
            try {
                properties.putAll(CommonUtils.getMapFromJSONObject(new JSONObject(saved)));
            } catch (JSONException e) {
                AbxLog.e(e, true);
            }
        }
    }

    @Override
    public synchronized ConfigData get() {
        return new ConfigData(registry.getString(EventType.STRING_USER_SNAPSHOT_ID, null), new HashMap<>(properties));
    }

    /**
     * Stores the given properties over the current ones (a null value removes its key) and
     * tells whether anything changed.
     */
    public synchronized boolean apply(UserProperties changes) {
        boolean changed = false;
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            // A null or JSONObject.NULL value removes its key, and any other value replaces it. In
            // both cases old is the previous value, or null when there was none.
            Object old = e.getValue() == null || e.getValue() == JSONObject.NULL
                    ? properties.remove(e.getKey()) : properties.put(e.getKey(), e.getValue());
            // A change is a key that appears, vanishes or gets an unequal value. For example,
            // {a:1} over {a:1} is no change, {a:null} over {a:1} removes a and counts, and
            // {b:null} over {} counts nothing.
            changed |= old == null ? e.getValue() != null : !old.equals(e.getValue());
        }
        // When every entry matched, nothing is written, so repeating the same properties costs no
        // storage write.
        if (changed) save();
        return changed;
    }

    public synchronized void save() {
        // The whole map is written each time and replaces the earlier JSON under that key.
        storage.write(Collections.singletonMap("LAST_USER_PROPERTY", new JSONObject(properties).toString()));
    }
}
