package mappers;

import io.selvedex.sdk.domain.function.DomainFunction;
import io.selvedex.sdk.domain.model.DfnGrowthEventParam;
import io.selvedex.sdk.functional.EventMapConsumer;
import io.selvedex.sdk.functional.Mapper;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The steps of the in-app click and impression logging, by kind: 23, 26 and 29 read a growth
 * parameter's JSON, 24 and 27 turn JSON into a map, and the rest supply an empty map.
 */
@SuppressWarnings("rawtypes")
public final class ActionMapper implements DomainFunction, Mapper, EventMapConsumer {
    public final int kind;

    public ActionMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object v) {
        switch (kind) {
            case 23:
            case 26:
            case 29:
                return ((DfnGrowthEventParam) v).getJson();
            case 24:
            case 27:
                return CommonUtils.getMapFromJSONObject((JSONObject) v);
            default:
                return get();
        }
    }

    @Override
    public Object get() {
        return new HashMap<String, Object>();
    }
}
