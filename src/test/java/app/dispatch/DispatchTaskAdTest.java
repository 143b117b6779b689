/*
 * Drives DispatchTask, which picks an action by its integer type and applies it to a target with
 * an argument, through the cases that involve ad classes. The run helper builds one task and runs
 * it synchronously. The first test covers an HTTP completion callback, a window background, a web
 * view load, launching the overlay activity and recording events. The second feeds each native ad
 * form to its listener for two parallel ranges of types. The third checks that a banner refresh
 * loads only when the ad view is attached and the manager is not paused.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.internal.ads.a4;
import com.google.android.gms.internal.ads.ap;
import com.google.android.gms.internal.ads.dp;
import com.google.android.gms.internal.ads.eq;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.vl;
import com.google.android.gms.internal.ads.xo;
import com.google.android.gms.internal.ads.yo;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ads.webview.AdEventManager;
import ads.webview.AdFrame;
import ads.webview.AdOverlayRequest;
import ads.webview.AdWebView;
import ads.webview.BannerAdManager;
import ads.webview.NativeAdLoader;
import ads.webview.NativeAdManager;
import overlay.OverlayController;
import overlay.OverlayHost;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskAdTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Runs on the test thread, so each assertion sees the effect of its type at once unless the
     * task itself posts work to the looper.
     */
    private static void run(int type, Object target, Object arg) {
        new DispatchTask(type, target, arg).run();
    }

    @Test
    public void httpResultOverlayAdLoadAndEvents() {
        List<String> sent = new ArrayList<>();
        JSONObject response = new JSONObject();
        // Type 7 reports "fetchHttpRequestCompleted" through the callback wrapped in
        // HttpFetchCallback; only the event name is checked, not the JSON passed along.
        run(7, new ads.webview.HttpFetchCallback((com.google.android.gms.internal.ads.wr) (e, d) -> sent.add(e)), response);
        assertEquals("[fetchHttpRequestCompleted]", sent.toString());

        OverlayHost host = new OverlayHost();
        host.activity = activity;
        OverlayController controller = new OverlayController();
        controller.host = host;
        ColorDrawable background = new ColorDrawable(0xff00ff00);
        // Type 8 sets the drawable as the background of the host activity's decor view.
        run(8, controller, background);
        assertSame(background, activity.getWindow().getDecorView().getBackground());

        AdWebView webView = new AdWebView();
        vl request = new vl();
        webView.cachedAd = "cached";
        // Type 9 loads the given request while fo.K0.value is false; with it true the web view
        // loads its cachedAd instead, so the value is reset right after.
        run(9, webView, request);
        assertSame(request, webView.loaded);
        fo.K0.value = true;
        run(9, webView, request);
        fo.K0.value = false;
        assertEquals("cached", webView.loaded);

        AdOverlayRequest overlay = new AdOverlayRequest();
        overlay.owner = new AdOverlayRequest.Owner();
        overlay.owner.frame = new AdFrame();
        overlay.owner.frame.context = activity;
        AdOverlayInfoParcel info = new AdOverlayInfoParcel();
        // Type 10 starts com.google.android.gms.ads.AdActivity from the frame's context and
        // carries the parcel in the "overlay" extra.
        run(10, overlay, info);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.ads.AdActivity", launched.getComponent().getClassName());
        assertSame(info, launched.getSerializableExtra("overlay"));

        a4 event = new a4();
        NativeAdManager manager = new NativeAdManager();
        AdEventManager events = new AdEventManager();
        // Types 11 and 17 each add the event to the events list of their own target.
        run(11, manager, event);
        run(17, events, event);
        assertSame(event, manager.events.get(0).a);
        assertSame(event, events.events.get(0).a);
    }

    @Test
    public void nativeAdsGoToTheirListenersThenLoaded() {
        // Types 12 to 15 serve NativeAdManager, 18 to 21 the same cases for NativeAdLoader.
        int[][] types = {{12, 13, 14, 15}, {19, 18, 20, 21}};
        for (int[] t : types) {
            // NativeAdLoader is used as a NativeAdManager here, so both rows check the same
            // fields.
            NativeAdManager manager = t[0] == 12 ? new NativeAdManager() : new NativeAdLoader();
            List<Object> got = new ArrayList<>();
            xo install = new xo("h", null, null, null, null, 0, null, null, null, null, null, null, null, null);
            run(t[0], manager, install);
            // With no install listener set, nothing is delivered and loadedAd stays null.
            assertNull(manager.loadedAd);

            manager.loaderState.installListener = got::add;
            run(t[0], manager, install);
            assertSame(install, manager.loadedAd.value);
            dp data = new dp();
            ap unified = new ap(data);
            manager.loaderState.unifiedListener = got::add;
            run(t[1], manager, unified);
            // For the unified case loadedAd holds the dp inside the ap, not the ap itself.
            assertSame(data, manager.loadedAd.value);
            yo content = new yo("h", null, null, null, null, null, null, null, null, null, null, null);
            // A listener that throws RemoteException leaves loadedAd at its earlier value; the
            // failure is logged under "Ads" with a message containing "#007", as the last
            // assertion checks.
            manager.loaderState.contentListener = ad -> {
                throw new RemoteException("gone");
            };
            run(t[2], manager, content);
            assertSame(data, manager.loadedAd.value);
            eq template = new eq("tmpl");
            manager.loaderState.templateListeners.put("tmpl", got::add);
            run(t[3], manager, template);
            // Listeners get the objects exactly as passed, the ap wrapper rather than its data,
            // and the template listener is found under the same string the eq was built with.
            assertEquals(List.of(install, unified, template), got);
        }
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("#007"));
    }

    @Test
    public void bannerRefreshLoadsOnlyWhenVisibleAndNotPaused() {
        BannerAdManager banner = new BannerAdManager();
        vl request = new vl();
        banner.refresher.adRequest = request;
        WeakReference<BannerAdManager> ref = new WeakReference<>(banner);
        // Type 16 takes a weak reference to the banner; while the ad view is not attached to a
        // window it requests nothing.
        run(16, banner.refresher, ref);
        assertNull(banner.lastRequest);

        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        banner.adFrame.view = new View(activity);
        frame.addView(banner.adFrame.view);
        banner.paused = true;
        // Attached but paused: nothing loads now, and the refresher marks itself pending.
        run(16, banner.refresher, ref);
        assertNull(banner.lastRequest);
        assertTrue(banner.refresher.pending);

        banner.paused = false;
        // After unpausing, the pending load fires only once 60 seconds of main-looper time have
        // passed after the paused attempt; pending is then cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(banner.lastRequest);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(request, banner.lastRequest);
        assertFalse(banner.refresher.pending);
    }
}
