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
    public final EventFactory factory;
    public JSONObject values;

    public DeviceInfo(EventDispatcher registry, Context context, EventFactory factory) {
        this.registry = registry;
        this.context = context;
        this.factory = factory;
        refresh();
    }

    public void refresh() {
        try {
            values = factory.create();
        } catch (JSONException e) {
            AbxLog.e(e, true);
            values = new JSONObject();
        }
    }

    public JSONObject getJson() throws JSONException {
        return new JSONObject(values.toString());
    }
}
