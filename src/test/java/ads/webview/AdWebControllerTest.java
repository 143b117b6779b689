/*
 * Robolectric tests of AdWebController through MultiWebViewClient in mode 0 and through
 * QueryUrlTask. setUp sets fo.s2, fo.t2 and fo.u2 to three URLs that the routing is checked
 * against. It gives the controller an activity, a WebView and a base URL, and installs a listener
 * that logs each W code, H and L in calls and throws on W(3). tearDown resets fo.v2 and fo.x2.
 */
package ads.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.si;
import com.google.android.gms.internal.ads.ti;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import actionmode.ActionModeCallbackImpl;

@RunWith(RobolectricTestRunner.class)
public class AdWebControllerTest {
    private static final String BASE = "https://ads.example/base";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private AdWebController controller;
    private Activity activity;

    @Before
    public void setUp() {
        fo.s2.value = "https://ads.example/s2";
        fo.t2.value = "https://ads.example/t2";
        fo.u2.value = "https://ads.example/u2";
        controller = new AdWebController();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller.context = activity;
        controller.webView = new WebView(app);
        controller.baseUrl = BASE;
        controller.adListener = new AdWebController.Listener() {
            public void W(int code) throws RemoteException {
                calls.add("W" + code);
                if (code == 3) throw new RemoteException("gone");
            }
            public void H() { calls.add("H"); }
            public void L() { calls.add("L"); }
        };
    }

    @After
    public void tearDown() {
        fo.v2.value = "";
        fo.x2.value = 1000L;
    }

    private int heightAfter(MultiWebViewClient client, String url) {
        // Clearing the layout params first means the height read back is the one the controller
        // set for this URL.
        controller.webView.setLayoutParams(null);
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, url));
        return controller.webView.getLayoutParams().height;
    }

    @Test
    public void modeZeroRoutesAdUrls() {
        MultiWebViewClient client = new MultiWebViewClient(0, controller);
        // A page under the base URL is left for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(controller.webView, BASE + "/page"));
        // W(3) throws: logged and swallowed, the URL is still consumed and the view collapsed.
        assertEquals(0, heightAfter(client, "https://ads.example/s2?height=9"));
        assertEquals(0, heightAfter(client, "https://ads.example/t2"));
        // The 50 from the URL is scaled by screen density and truncated, so density 1.5 gives 75
        // px.
        int px = (int) (50 * app.getResources().getDisplayMetrics().density);
        assertEquals(px, heightAfter(client, "https://ads.example/u2?height=50"));
        // A height that is not a number still calls L but collapses the view to 0.
        assertEquals(0, heightAfter(client, "https://ads.example/u2?height=abc"));
        // gmsg URLs are consumed without any listener call, as the calls list shows.
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "gmsg://ad/click"));
        assertEquals("[W3, W0, L, L]", calls.toString());

        controller.adDataProcessor = new si(null) {
            @Override
            public Uri a(Uri uri, Context c, View v, Activity a) {
                return uri.buildUpon().appendQueryParameter("ms", "1").build();
            }
        };
        // Outside URLs open in another app through ACTION_VIEW, after adDataProcessor adds its
        // parameter.
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "https://shop.example/p"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/p?ms=1", opened.getDataString());

        controller.adDataProcessor = new si(null) {
            @Override
            public Uri a(Uri uri, Context c, View v, Activity a) throws ti {
                throw new ti("bad");
            }
        };
        client.shouldOverrideUrlLoading(controller.webView, "https://shop.example/q");
        // When the processor throws, the URL opens as given.
        assertEquals("https://shop.example/q", shadowOf(activity).getNextStartedActivity().getDataString());

        // No app handles the scheme: the URL is still consumed, the app keeps running.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(controller.webView, "noapp://open"));

        // Every method of this proxy returns true, so isForMainFrame is true.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> true);
        client.onReceivedError(controller.webView, mainFrame, null);
        // The three outside URLs and the main-frame error together added H, H, H and W0.
        assertEquals("[W3, W0, L, L, H, H, H, W0]", calls.toString());
    }

    @Test
    public void queryUrlTaskLoadsBaseUrlWithQueryInFragment() throws Exception {
        ActionModeCallbackImpl query = new ActionModeCallbackImpl();
        query.query = "shoes";
        query.pubId = "pub-1";
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("k", "v");
        // LinkedHashMap keeps insertion order, so the extra parameters appear in the URL in a
        // known order.
        query.params = extra;
        controller.queryInfo = query;
        controller.processorFuture = CompletableFuture.completedFuture(new si(null) {
            @Override
            public Uri b(Uri uri, Context c, View v, boolean f, Object e1, Object e2) {
                return uri.buildUpon().appendQueryParameter("ms", "1").build();
            }
        });
        QueryUrlTask task = new QueryUrlTask(controller);
        task.execute();
        // get waits for the background work, and idling the main looper then runs whatever was
        // posted there, so the WebView has loaded before the assertion.
        task.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The query, pubId and extras go in the fragment, and the processor from processorFuture
        // adds ms=1 last.
        assertEquals(BASE + "#query=shoes&pubId=pub-1&k=v&ms=1", shadowOf(controller.webView).getLastLoadedUrl());

        // The helper never arrives: after the x2 wait the query goes out unprocessed.
        controller.adDataProcessor = null;
        controller.processorFuture = new CompletableFuture<>();
        // A value of 10 keeps the wait short, and tearDown puts x2 back to 1000.
        fo.x2.value = 10L;
        task = new QueryUrlTask(controller);
        task.execute();
        task.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The processor was never set, because the future never completed.
        assertNull(controller.adDataProcessor);
        assertEquals(BASE + "#query=shoes&pubId=pub-1&k=v", shadowOf(controller.webView).getLastLoadedUrl());
    }
}
