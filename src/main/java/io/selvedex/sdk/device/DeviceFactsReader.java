package io.selvedex.sdk.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the facts of the device that events are reported with.
 */
public interface DeviceFactsReader {
    JSONObject create() throws JSONException;
}
