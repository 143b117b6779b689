package io.selvedex.sdk.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: method, URL, headers and JSON body (null for none).
 */
public class ApiRequest {
    public final String method;
    public final String url;
    public final Map<String, String> headers;
    public final String body;

    public ApiRequest(String method, String url, Map<String, String> headers, String body) {
        this.method = method;
        this.url = url;
        this.headers = headers == null ? new HashMap<>() : headers;
        this.body = body;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
