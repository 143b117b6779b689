/*
 * Keeps the registered local push events as one JSON array string under a single registry key. Add
 * and remove each read the whole array, change it and write it back, and being synchronized keeps
 * two such cycles from dropping each other's edits.
 */
package io.selvedex.sdk.push;

import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.repository.EventDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registered local push events, kept as a JSON array in the registry.
 */
public class PushEventDao {
    public final EventDispatcher registry;

    public PushEventDao(EventDispatcher registry) {
        this.registry = registry;
    }

    public synchronized JSONArray readAll() throws JSONException {
        // An absent value, or one that is not a String, reads as an empty array.
        return new JSONArray(registry.getString(EventType.STRING_LOCAL_PUSH_EVENTS, "[]"));
    }

    public synchronized void add(JSONObject event) throws JSONException {
        JSONArray all = readAll();
        all.put(event);
        write(all);
    }

    public synchronized void remove(int eventId) throws JSONException {
        JSONArray all = readAll();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            // An event without an eventId compares as -1, so it is kept unless -1 is removed.
            // Every event with a matching id is dropped, not just the first.
            if (e.optInt("eventId", -1) != eventId) kept.put(e);
        }
        write(kept);
    }

    void write(JSONArray all) {
        // The final true makes the registry commit to the device store at once.
        registry.put(new EventLog(EventType.STRING_LOCAL_PUSH_EVENTS, all.toString(), 5, PushEventDao.class.getName(), true));
    }
}
