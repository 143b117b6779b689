package io.selvedex.sdk.api;

import io.selvedex.sdk.domain.model.DeeplinkRequest;
import io.selvedex.sdk.network.ApiConnection;
import io.selvedex.sdk.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the request for a model: where it goes, how, and with which headers.
 */
public abstract class APIConnection {
    public final Map<String, String> headers = new HashMap<>();

    public abstract ApiRequest create(Object model);

    public abstract ApiRequest createDelete(Object model);

    /**
     * A factory like this one that also sends the given headers.
     */
    public abstract APIConnection withHeaders(Map<String, String> headers);

    public ApiConnection<Void> deferredDeeplinkConnection(DeeplinkRequest request) {
        return new ApiConnection<>(create(request));
    }
}
