package io.selvedex.sdk.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the facts of the device that events are reported with.
 */
public interface EventFactory {
    JSONObject create() throws JSONException;
}
