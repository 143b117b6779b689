/*
 * Wrapper around a campaign's growth parameter JSON, exposed as the raw object, as a map or as its
 * text.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The growth parameters a campaign's events carry (its ext_config).
 */
public class DfnGrowthEventParam {
    public final JSONObject json;

    public DfnGrowthEventParam(JSONObject json) {
        this.json = json;
    }

    /**
     * Unparseable text is logged and replaced by an empty object, so callers always get an
     * instance whose json is not null.
     */
    public static DfnGrowthEventParam fromJSON(String json) {
        try {
            return new DfnGrowthEventParam(new JSONObject(json));
        } catch (JSONException e) {
            AbxLog.e(e, true);
            return new DfnGrowthEventParam(new JSONObject());
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public Map<String, Object> getParams() {
        return CommonUtils.getMapFromJSONObject(json);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
