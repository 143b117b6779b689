/*
 * Body of the deferred deeplink lookup, carrying platform, adid and app key as flat fields.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.network.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the deferred deeplink of this install.
 */
public class DeeplinkRequest implements RequestBody {
    public final String platform;
    public final String adid;
    public final String appKey;

    public DeeplinkRequest(String platform, String adid, String appKey) {
        this.platform = platform;
        this.adid = adid;
        this.appKey = appKey;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        // Values go in as given, so a null one leaves its key out, since put removes null values.
        return new JSONObject().put("platform", platform).put("adid", adid).put("appkey", appKey);
    }
}
