/*
 * Robolectric tests of the click, HTTP-track and touch message handlers. A local HTTP server
 * records each request's path, query and User-Agent in a queue that the tests poll. Core gives the
 * handlers the app context, a replaceable signals object and the version string "afma-1", which
 * shows up as the User-Agent. The static fo.q0 value and the tracker's instance id are shared
 * across tests and reset after each one.
 */
package ads.gmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.internal.ads.f8;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.n8;
import com.google.android.gms.internal.ads.p8;
import com.google.android.gms.internal.ads.si;
import com.google.android.gms.internal.ads.t8;
import com.google.android.gms.internal.ads.ti;
import com.google.android.gms.internal.ads.v8;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.webview.AdIdHelper;

@RunWith(RobolectricTestRunner.class)
public class GmsgHandlersTest {
    /**
     * Filled from the server thread and polled with a timeout, so a test waits until the request
     * arrives.
     */
    private final BlockingQueue<String> pings = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;

    /** The ad web view the handlers are given. */
    static class Core implements f8, p8, t8, v8 {
        si signals;

        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public Activity v() { return null; }
        public si J() { return signals; }
        public View getView() { return null; }
        public VersionInfo S() { return new VersionInfo("afma-1"); }
        public n8 Y() { return null; }
        public void destroy() { }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            pings.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("User-Agent"));
            // Status 204 with length -1 sends no body, and close ends the exchange.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        fo.q0.value = false;
        AdIdHelper.getTracker().instanceId = null;
    }

    private static Map<String, String> msg(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Reads the arguments as key, value pairs, so msg("u", "x") gives {u=x}.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void clickAddsSignalsAndInstanceIdThenPings() throws Exception {
        Core core = new Core();
        core.signals = new si(null) {
            @Override
            public Uri a(Uri uri, Context c, View v, Activity a) {
                return uri.buildUpon().appendQueryParameter("ms", "sig").build();
            }
        };
        fo.q0.value = true;
        AdIdHelper.getTracker().instanceId = "aeid1";
        ClickGmsgHandler.INSTANCE.handle(core, msg("u", base + "/click?x=1"));
        // The handler added ms=sig from the signals object, then fbs_aeid from the tracker, and
        // sent Core's version string as the User-Agent.
        assertEquals("/click?x=1&ms=sig&fbs_aeid=aeid1 afma-1", pings.poll(5, TimeUnit.SECONDS));
        // The same id is also logged as an _ac event.
        assertEquals("[_ac=aeid1]", AdIdHelper.getTracker().events.toString());

        // A failing signal helper and the flag off: the URL goes out as given.
        core.signals = new si(null) {
            @Override
            public Uri a(Uri uri, Context c, View v, Activity a) throws ti {
                throw new ti("no signals");
            }
        };
        fo.q0.value = false;
        ClickGmsgHandler.INSTANCE.handle(core, msg("u", base + "/click2"));
        assertEquals("/click2 afma-1", pings.poll(5, TimeUnit.SECONDS));

        // With no "u" key nothing is sent, and the short poll confirms that no request arrives.
        ClickGmsgHandler.INSTANCE.handle(core, msg());
        assertNull(pings.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void httpTrackPingsUrlUnchangedAndTouchPassesPosition() throws Exception {
        List<String> touches = new ArrayList<>();
        Core core = new Core();
        core.signals = new si(new si.Collector() {
            public void b(int x, int y, int t) { touches.add(x + "," + y + "," + t); }
            public void e(MotionEvent event) { }
        }) {
            @Override
            public Uri a(Uri uri, Context c, View v, Activity a) {
                return uri.buildUpon().appendQueryParameter("ms", "sig").build();
            }
        };
        // Unlike the click handler, HTTP track sends the URL without the ms parameter the signals
        // object would add.
        HttpTrackGmsgHandler.INSTANCE.handle(core, msg("u", base + "/track?a=b"));
        assertEquals("/track?a=b afma-1", pings.poll(5, TimeUnit.SECONDS));

        TouchGmsgHandler.INSTANCE.handle(core, msg("tx", "10", "ty", "20", "td", "300"));
        TouchGmsgHandler.INSTANCE.handle(core, msg("tx", "10", "ty", "x", "td", "300"));
        TouchGmsgHandler.INSTANCE.handle(core, msg("tx", "1", "ty", "2"));
        // Only the first message, with three numeric values, reaches the collector; a non-numeric
        // ty or a missing td produces no call.
        assertEquals("[10,20,300]", touches.toString());
    }
}
