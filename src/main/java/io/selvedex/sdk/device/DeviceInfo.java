/*
 * Caches the device facts from the reader as one JSON object, filled in the constructor and
 * replaced by each refresh. A JSONException from the reader is logged and leaves an empty object.
 * getJson returns a copy parsed from the cached text, so changes a caller makes to it do not reach
 * the cache.
 */
package io.selvedex.sdk.device;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.repository.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts, read once and again on refresh.
 */
public class DeviceInfo {
    public final EventDispatcher registry;
    public final Context context;
    public final DeviceFactsReader factsReader;
    public JSONObject values;

    public DeviceInfo(EventDispatcher registry, Context context, DeviceFactsReader factsReader) {
        this.registry = registry;
        this.context = context;
        this.factsReader = factsReader;
        refresh();
    }

    public void refresh() {
        try {
            values = factsReader.create();
        } catch (JSONException e) {
            AbxLog.e(e, true);
            values = new JSONObject();
        }
    }

    public JSONObject getJson() throws JSONException {
        return new JSONObject(values.toString());
    }
}
