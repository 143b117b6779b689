package host;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.web.HttpClientHolder;
import server.ServerClient;
import sites.SiteServer;

/** Points the app's settings at stand-in servers on this machine. */
public final class AppHosts {

    public static SiteServer start(String apkHash, String marketPage) throws Exception {
        SiteServer site = new SiteServer();
        site.put("/resource/security/apkhash.txt", apkHash);
        site.put("/market", marketPage);
        System.setProperty(ServerClient.URL_PROPERTY, site.url("/market"));
        HttpHost local = new HttpHost("127.0.0.1", site.port(), "http");
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRoutePlanner((HttpHost target, HttpRequest request, HttpContext context) -> new HttpRoute(local));
        HttpClientHolder.client = client;
        // background work runs at once, so its result is posted before the test reads the screen
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return site;
    }

    public static String market(String version) {
        return "<html><body><div class=\"newVersion\">" + version + "</div></body></html>";
    }
}
