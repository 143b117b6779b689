package io.selvedex.sdk.event;

import io.selvedex.sdk.domain.model.IdType;

import org.json.JSONObject;

/**
 * The remote config's event sampling: the id the sampling is keyed on and a pass ratio in percent
 * per event key, e.g. {"id_type":"adid","ratios":{"abx:login":20}}.
 */
public class SamplingConfig {
    public final IdType idType;
    public final JSONObject ratios;

    public SamplingConfig(IdType idType, JSONObject ratios) {
        this.idType = idType;
        this.ratios = ratios;
    }

    public static SamplingConfig parse(JSONObject json) {
        JSONObject ratios = json.optJSONObject("ratios");
        return new SamplingConfig(IdType.from(json.optString("id_type")), ratios == null ? new JSONObject() : ratios);
    }
}
