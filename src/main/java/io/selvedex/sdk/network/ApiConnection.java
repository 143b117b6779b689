/*
 * Sends an ApiRequest over HttpURLConnection and reports the outcome in three ways. The static
 * send does the exchange and returns the status and body. connectWithResult wraps that in a
 * Result, Success only for 2xx. connect passes it to the callback, using -1 and a null body when
 * there is no request or the send throws. connectAsync runs connect on a new thread. Callback and
 * state are fixed at construction.
 */
package io.selvedex.sdk.network;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends an ApiRequest over HttpURLConnection. A 2xx answer goes to the callback's onSuccess,
 * anything else (or no answer, as -1) to onFailure, each with the state given at construction.
 */
public class ApiConnection<S> {

    public interface Callback {
        void onSuccess(String response, int responseCode, Object state);

        void onFailure(int responseCode, Object state);
    }

    public static class Response {
        public final int code;
        public final String body;

        public Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * One static value sets both the connect and read timeouts of every connection opened after it
     * is changed.
     */
    public static int timeoutMillis = 10000;

    public final Callback callback;
    public final S state;
    public ApiRequest request;

    public ApiConnection() {
        this(null, null);
    }

    public ApiConnection(Callback callback, S state) {
        this.callback = callback;
        this.state = state;
    }

    public ApiConnection(ApiRequest request) {
        this(null, null);
        this.request = request;
    }

    public static Response send(ApiRequest request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setRequestMethod(request.method);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> h : request.headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            // A body is written only for methods other than GET; setDoOutput has to be called
            // before getOutputStream.
            if (request.body != null && !"GET".equals(request.method)) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That stream can be null,
            // in which case the body is empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] b = new byte[4096];
                    // Copies 4 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
                }
            }
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return new Response(code, buf.toString("UTF-8"));
        } finally {
            // Disconnects in finally, so the connection is released even when writing or reading
            // throws.
            conn.disconnect();
        }
    }

    public Result<Response> connectWithResult(ApiRequest request) {
        if (request == null) {
            return Error.of("no request");
        }
        try {
            Response response = send(request);
            if (response.code >= 200 && response.code < 300) {
                return Success.of(response);
            }
            // The Error message holds the method, the URL and the status code, for example "POST
            // <url> answered 404".
            return Error.of(request + " answered " + response.code);
        } catch (Exception e) {
            AbxLog.w(request + " failed: " + e, true);
            return Error.of(e);
        }
    }

    public void connect(ApiRequest request) {
        int code = -1;
        String body = null;
        if (request != null) {
            try {
                Response response = send(request);
                code = response.code;
                body = response.body;
            } catch (Exception e) {
                AbxLog.w(request + " failed: " + e, true);
            }
        }
        // Without a callback the request is still sent, but its outcome is discarded.
        if (callback == null) return;
        // Example: a 500 answer gives onFailure(500, state), and an exception during send gives
        // onFailure(-1, state).
        if (code >= 200 && code < 300) callback.onSuccess(body, code, state);
        else callback.onFailure(code, state);
    }

    public void connectAsync(ApiRequest request) {
        // Each call starts its own thread, and the callback then runs on that thread rather than
        // the caller's.
        new Thread(() -> connect(request), "selvedex-api").start();
    }
}
