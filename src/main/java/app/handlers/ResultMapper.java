/*
 * Implements three functional interfaces with one int selector. apply converts its input according
 * to type, and get supplies a fresh empty container. apply falls back to get for any type without
 * its own case, and the result then ignores the input. The casts in apply decide which input each
 * type accepts.
 */
package app.handlers;

import io.selvedex.sdk.domain.function.DomainFunction;
import io.selvedex.sdk.domain.model.DfnGrowthEventParam;
import io.selvedex.sdk.functional.ValueSupplier;
import io.selvedex.sdk.functional.Mapper;
import io.selvedex.sdk.inappmessage.InAppMessageDao;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// Supplies or converts values depending on type.
@SuppressWarnings({"unchecked", "rawtypes"})
public final class ResultMapper implements Mapper, ValueSupplier, DomainFunction {

    // The same value selects both the conversion in apply and the container in get.
    public final int type;

    public ResultMapper(int type) {
    	this.type = type;
    }

    @Override
    public final Object apply(Object v) {
    	// Types 1, 13, 16, 19, 22, 25 and any unlisted value fall through to the type's empty
    	// container. Cases 2 and 4 need a JSONArray and return its text.
    	switch (type) {
	        // Types 0, 12, 15, 18, 21, 24 and 27 all turn a JSONObject into a map. Types 11, 14,
	        // 17, 20, 23 and 26 all take a DfnGrowthEventParam.
	        case 0:
	            return CommonUtils.getMapFromJSONObject((JSONObject)v);
	        case 2:
	            return ((JSONArray)v).toString();
            case 3:
                return InAppMessageDao.isPortraitOrientation((String)v);
            case 4:
                return ((JSONArray)v).toString();
            case 5:
                return InAppMessageDao.isLandscapeOrientation((String)v);
            case 11:
                return ((DfnGrowthEventParam)v).getJson();
            case 12:
                return CommonUtils.getMapFromJSONObject((JSONObject)v);
            case 14:
                return ((DfnGrowthEventParam)v).getJson();
            case 15:
                return CommonUtils.getMapFromJSONObject((JSONObject)v);
            case 17:
                return ((DfnGrowthEventParam)v).getJson();
            case 18:
                return CommonUtils.getMapFromJSONObject((JSONObject)v);
            case 20:
                return ((DfnGrowthEventParam)v).getJson();
            case 21:
                return CommonUtils.getMapFromJSONObject((JSONObject)v);
            case 23:
                return ((DfnGrowthEventParam)v).getJson();
            case 24:
                return CommonUtils.getMapFromJSONObject((JSONObject)v);
            case 26:
                return ((DfnGrowthEventParam)v).getJson();
            case 27:
                return CommonUtils.getMapFromJSONObject((JSONObject)v);
    	}
    	// Types 6 to 10 also reach this line. For example, apply with type 7 returns a new
    	// JSONObject and type 6 a new JSONArray, whatever v holds.
    	return get();
    }

    @Override
    public final Object get() {
    	// Each call builds a new instance. Every type outside 6 to 10, including 0, yields an
    	// empty HashMap.
    	switch (type) {
		    case 6:
		        return new JSONArray();
            case 7:
                return new JSONObject();
            case 8:
                return new JSONObject();
            case 9:
                return new JSONArray();
            case 10:
                return new JSONArray();
		    default:
		        return new HashMap<>();
		}
    }

}
