/*
 * Keeps a typed key-value registry in three places. dataMap holds the current entries,
 * pendingDataMap holds those put since the last commit, and the device store holds the persisted
 * strings. put updates memory, records a pending write and commits at once for write-through
 * entries. It then tells the string listener whether the key was added, changed or removed, and,
 * once ready is set, calls that key's observers with the old and new entries. refresh reloads
 * stored strings as typed values without overwriting uncommitted entries.
 */
package io.selvedex.sdk.repository;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.StringEventListener;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.store.DeviceStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK registry: typed values by key, kept in memory, persisted in the device store, with
 * observers told of every change once the registry is ready.
 */
public class EventDispatcher {

    public interface ChangeObserver {
        void onChanged(EventLog oldValue, EventLog newValue);
    }

    public ConcurrentHashMap<EventType, EventLog> dataMap = new ConcurrentHashMap<>();
    /**
     * Guarded by the instance lock. A key here means its latest value, including a removal, has
     * not yet been written to the device store.
     */
    public HashMap<EventType, EventLog> pendingDataMap = new HashMap<>();
    public final DeviceStore storage;
    public final StringEventListener listener;
    public final Map<EventType, List<ChangeObserver>> observers = new ConcurrentHashMap<>();
    /**
     * Observers are not called until this is true; the constructor leaves it false.
     */
    public volatile boolean ready;

    public EventDispatcher(DeviceStore storage, StringEventListener listener) {
        this.storage = storage;
        this.listener = listener;
        refresh();
    }

    /**
     * Reloads every stored entry from the device store, keeping values not yet committed.
     */
    public synchronized void refresh() {
        for (Map.Entry<String, String> e : storage.readAll().entrySet()) {
            EventType key;
            try {
                key = EventType.valueOf(e.getKey());
            } catch (IllegalArgumentException ex) {
                // Stored keys that match no EventType are skipped.
                continue;
            }
            // An uncommitted put wins over the stored copy.
            if (pendingDataMap.containsKey(key)) continue;
            dataMap.put(key, new EventLog(key, parse(key, e.getValue()), 5, "DeviceStore", true));
        }
    }

    static Object parse(EventType key, String raw) {
        if (raw == null) return null;
        // For example, a key whose value type is Long with stored "42" yields 42L, while "abc"
        // under an Integer key yields null. Any other value type returns the raw String.
        Class<?> type = key.valueType();
        try {
            if (type == Long.class) return Long.valueOf(raw);
            if (type == Integer.class) return Integer.valueOf(raw);
            if (type == Boolean.class) return Boolean.valueOf(raw);
            if (type == Double.class) return Double.valueOf(raw);
        } catch (NumberFormatException e) {
            return null;
        }
        return raw;
    }

    public void put(EventLog entry) {
        EventLog old;
        synchronized (this) {
            old = dataMap.get(entry.key);
            // A null value removes the key from memory but is still recorded as pending, so the
            // next commit writes the removal.
            if (entry.value == null) dataMap.remove(entry.key);
            else dataMap.put(entry.key, entry);
            pendingDataMap.put(entry.key, entry);
        }
        // Commit writes every pending entry, not only this one.
        if (entry.writeThrough) commit();
        // Runs outside the lock. A key with no previous entry reports onAdded, even when the new
        // value is null. Otherwise a null value reports onRemoved and any other value reports
        // onChanged.
        if (old == null) listener.onAdded(entry.toString());
        else if (entry.value == null) listener.onRemoved(entry.key.name());
        else listener.onChanged(entry.toString());
        // For a first value, observers receive null as the old entry. A failing observer is
        // logged, and the remaining observers still run.
        if (ready) {
            List<ChangeObserver> list = observers.get(entry.key);
            if (list != null) {
                for (ChangeObserver o : list) {
                    try {
                        o.onChanged(old, entry);
                    } catch (Exception e) {
                        AbxLog.e(e, true);
                    }
                }
            }
        }
    }

    /**
     * Writes every entry put since the last commit to the device store.
     */
    public void commit() {
        // Values are copied under the lock and written outside it, so puts made during the write
        // go into the next commit.
        HashMap<String, String> values = new HashMap<>();
        synchronized (this) {
            for (EventLog e : pendingDataMap.values()) {
                // A removed entry is written as a null string.
                values.put(e.key.name(), e.value == null ? null : String.valueOf(e.value));
            }
            pendingDataMap.clear();
        }
        if (!values.isEmpty()) storage.write(values);
    }

    public void register(EventType key, ChangeObserver observer) {
        // CopyOnWriteArrayList lets put iterate while observers are being added. An observer
        // registered twice for a key is called twice.
        observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(observer);
    }

    public void register(List<EventType> keys, ChangeObserver observer) {
        for (EventType key : keys) register(key, observer);
    }

    public void unregisterAll() {
        // Drops the observers of every key.
        observers.clear();
    }

    public Object get(EventType key) {
        EventLog e = dataMap.get(key);
        return e == null ? null : e.value;
    }

    public String getString(EventType key, String defaultValue) {
        Object v = get(key);
        // A type mismatch returns the default; for example, a Long read through getString gives
        // defaultValue.
        return v instanceof String ? (String) v : defaultValue;
    }

    public long getLong(EventType key, long defaultValue) {
        Object v = get(key);
        // Any Number converts, so a stored Integer 3 reads as 3L. A stored String "3" gives the
        // default.
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    public long getLong(EventType key) {
        return getLong(key, 0L);
    }

    public int getInt(EventType key, int defaultValue) {
        Object v = get(key);
        // A stored Long outside int range wraps when narrowed.
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public boolean getBoolean(EventType key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    /**
     * The stored Boolean, or null when none is stored.
     */
    public Boolean findBoolean(EventType key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : null;
    }

    public double getDouble(EventType key, double defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }
}
