/*
 * Builds ApiRequests for the SDK's request models. urlOf picks the endpoint by the model's runtime
 * type, json serializes the model through RequestBody, and create or createDelete combine the two
 * with a copy of the headers under POST or DELETE. Paths that name the app key read it from
 * storage each time a request is built.
 */
package io.selvedex.sdk.api;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.ActionHistoryRequest;
import io.selvedex.sdk.domain.model.ActionHistorySyncModel;
import io.selvedex.sdk.domain.model.ApiModel;
import io.selvedex.sdk.domain.model.DeeplinkRequest;
import io.selvedex.sdk.domain.model.DfnIdModel;
import io.selvedex.sdk.domain.model.GdprModel;
import io.selvedex.sdk.domain.model.InAppMessageRequestModel;
import io.selvedex.sdk.domain.model.RequestModel;
import io.selvedex.sdk.network.ApiRequest;
import io.selvedex.sdk.network.RequestBody;
import io.selvedex.sdk.network.ServerEndpoints;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the ServerEndpoints addresses, with the stored app key in the paths that name it.
 */
public class DefaultAPIConnection extends APIConnection {
    public final EventDispatcher storage;
    public final Context context;

    public DefaultAPIConnection(EventDispatcher storage, Context context) {
        // Both are checked up front, so a missing one fails here rather than at the first request.
        if (storage == null || context == null) {
            throw new IllegalArgumentException("storage and context are required");
        }
        this.storage = storage;
        this.context = context;
    }

    String appKey() {
        // Returns an empty string when no app key is stored, so the URL is formatted with an empty
        // key rather than the text null.
        return storage.getString(EventType.STRING_APPKEY, "");
    }

    static String json(Object model) {
        try {
            // A model that is not a RequestBody, or whose getJson throws, is logged and sent with
            // an empty JSON object as its body.
            return ((RequestBody) model).getJson().toString();
        } catch (Exception e) {
            AbxLog.e("request body failed", e, true);
            return "{}";
        }
    }

    public String urlOf(Object model) {
        // The checks run in order and the first match wins, so a model that is an instance of two
        // of these types gets the earlier endpoint. An unmatched type throws
        // IllegalArgumentException.
        if (model instanceof RequestModel) return String.format(ServerEndpoints.api_event_bulk_url, appKey());
        if (model instanceof InAppMessageRequestModel) return ServerEndpoints.iam_api_url;
        if (model instanceof GdprModel) return ServerEndpoints.gdpr_forget_me_api_url;
        if (model instanceof DfnIdModel) return String.format(ServerEndpoints.api_dr_works_url, appKey());
        if (model instanceof DeeplinkRequest) return String.format(ServerEndpoints.api_dfr_url, appKey());
        if (model instanceof ActionHistorySyncModel) return ServerEndpoints.apiUrl_ActionHistory_Fetch;
        if (model instanceof ApiModel) return ((ApiModel) model).getUrl();
        if (model instanceof ActionHistoryRequest) return ((ActionHistoryRequest) model).getUrl(appKey());
        throw new IllegalArgumentException("no endpoint for " + model);
    }

    @Override
    public ApiRequest create(Object model) {
        // The headers are copied, so later changes to this factory's map do not reach a request
        // that is already built.
        return new ApiRequest("POST", urlOf(model), new HashMap<>(headers), json(model));
    }

    @Override
    public ApiRequest createDelete(Object model) {
        return new ApiRequest("DELETE", urlOf(model), new HashMap<>(headers), json(model));
    }

    @Override
    public APIConnection withHeaders(Map<String, String> extra) {
        DefaultAPIConnection copy = new DefaultAPIConnection(storage, context);
        copy.headers.putAll(headers);
        // The extra headers are added after the existing ones, so an extra header with the same
        // name replaces the existing one. This factory itself is left unchanged.
        copy.headers.putAll(extra);
        return copy;
    }
}
