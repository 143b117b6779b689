package io.selvedex.sdk.api;

import io.selvedex.sdk.network.ApiRequest;

import java.util.Map;

/**
 * Used when the real factory cannot be built: it makes no requests, so every send fails.
 */
public class EmptyAPIConnection extends APIConnection {
    @Override
    public ApiRequest create(Object model) {
        return null;
    }

    @Override
    public ApiRequest createDelete(Object model) {
        return null;
    }

    @Override
    public APIConnection withHeaders(Map<String, String> headers) {
        return this;
    }
}
