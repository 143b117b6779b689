package io.selvedex.sdk.domain.model;

import java.util.Map;

import org.json.JSONObject;

/**
 * A snapshot of the user properties with the id of the snapshot.
 */
public class ConfigData {
    public final String snapshotId;
    public final Map<String, Object> properties;

    public ConfigData(String snapshotId, Map<String, Object> properties) {
        this.snapshotId = snapshotId;
        this.properties = properties;
    }

    public JSONObject getJson() {
        return new JSONObject(properties);
    }
}
