// Stand-in for the Selvedex SDK's servers (events, config, campaigns, GDPR, action history): a small HTTP
// server on this machine that stores every request it gets and answers with what it was given for the path.
package sdkserver;

import com.sun.net.httpserver.HttpServer;

import io.selvedex.sdk.network.ServerEndpoints;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SdkServer {
    /** One request as it came in. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String authorization;
        public final String body;

        Request(String method, String path, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }
    }

    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = is.read(b)) > 0; ) in.write(b, 0, n);
            }
            requests.add(new Request(exchange.getRequestMethod(), path,
                    exchange.getRequestHeaders().getFirst("Authorization"), in.toString("UTF-8")));
            byte[] answer = answers.get(path);
            boolean isGet = "GET".equals(exchange.getRequestMethod());
            int status = statuses.getOrDefault(path, isGet && answer == null ? 404 : 200);
            byte[] bytes = answer == null ? new byte[0] : answer;
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** What the server answers on this path (a GET finds nothing elsewhere). */
    public void put(String path, String body) {
        answers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The same with bytes (an image). */
    public void put(String path, byte[] body) {
        answers.put(path, body);
    }

    /** The status the server answers on this path from now on. */
    public void status(String path, int code) {
        statuses.put(path, code);
    }

    /** The requests received on this path, in order. */
    public List<Request> received(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) out.add(r);
        return out;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Points every ServerEndpoints address at this server, on the paths the SDK uses. */
    public void pointSdkHere() {
        ServerEndpoints.end_point = url("");
        ServerEndpoints.apiUrl = url("");
        ServerEndpoints.gdpr_api_url = url("");
        ServerEndpoints.iam_api_url = url("/api/v6/inappmessage/campaigns/get");
        ServerEndpoints.configFilePath = url("/sdk.config/%s/config.json");
        ServerEndpoints.gdpr_forget_me_api_url = url("/api/opengdpr_requests");
        ServerEndpoints.api_event_bulk_url = url("/api/v6/event/bulk/%s");
        ServerEndpoints.api_dfr_url = url("/api/v6/deferred-deeplink/%s");
        ServerEndpoints.api_dr_works_url = url("/api/v6/drworks/%s");
        ServerEndpoints.api_push_event_tracking_url = url(ServerEndpoints.pushEventTrackingPath);
        ServerEndpoints.apiUrl_ActionHistory_Fetch = url("/api/v6/ActionHistory/List");
        ServerEndpoints.apiUrl_ActionHistory_Delete_by_appKey_userId = url("/api/v6/actionhistory/%s/device/%s");
        ServerEndpoints.apiUrl_ActionHistory_Delete_by_appKey = url("/api/v6/actionhistory/%s/user/%s");
    }

    public void stop() {
        server.stop(0);
    }
}
