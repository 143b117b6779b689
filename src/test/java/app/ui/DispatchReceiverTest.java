/*
 * Robolectric tests of DispatchReceiver built around presence flags, a receiver registry and
 * several notified targets, plus two connectivity receivers that must act only when the state
 * changes. Each test builds receivers with either a single target or a kind number and a target,
 * then sends shared intents. OTHER serves as a broadcast whose action plays no part in the checks,
 * so any effect it has comes from the receiver's own state. The connectivity checks flip the
 * online value or the shadow network between sends and count refreshes and restarts.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.internal.ads.a6;
import com.google.android.gms.internal.ads.cj;
import com.google.android.gms.internal.ads.gk;
import com.google.android.gms.internal.ads.ij;
import com.google.android.gms.internal.ads.ok;
import com.google.android.gms.internal.ads.v4;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.dispatch.ConnectivityHandle;
import connectivity.ConnectivityMonitor;
import connectivity.ConnectivityRequest;
import sync.ConnectivityLock;

@RunWith(RobolectricTestRunner.class)
public class DispatchReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final Intent PRESENT = new Intent(Intent.ACTION_USER_PRESENT);
    private static final Intent SCREEN_OFF = new Intent(Intent.ACTION_SCREEN_OFF);
    /**
     * The screen-on action is used only as a neutral broadcast; no assertion depends on its
     * action.
     */
    private static final Intent OTHER = new Intent(Intent.ACTION_SCREEN_ON);

    @Test
    public void adReceiversTrackPresenceFanOutAndNotify() {
        v4 utils = new v4();
        cj tracker = new cj();
        DispatchReceiver kind2 = new DispatchReceiver(utils);
        DispatchReceiver kind4 = new DispatchReceiver(tracker);
        // Presence sets both flags, and the neutral broadcast that follows must not clear them.
        for (DispatchReceiver r : new DispatchReceiver[] {kind2, kind4}) {
            r.onReceive(app, PRESENT);
            r.onReceive(app, OTHER);
        }
        assertTrue(utils.b && tracker.q);
        // Screen off must clear both flags.
        kind2.onReceive(app, SCREEN_OFF);
        kind4.onReceive(app, SCREEN_OFF);
        assertFalse(utils.b || tracker.q);

        List<String> got = new ArrayList<>();
        a6 registry = new a6();
        // Three receivers are registered; two of them filter on screen off.
        registry.b.put(receiver(got, "a"), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registry.b.put(receiver(got, "b"), new IntentFilter(Intent.ACTION_SCREEN_ON));
        registry.b.put(receiver(got, "c"), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        new DispatchReceiver(3, registry).onReceive(app, SCREEN_OFF);
        // Only a and c match screen off, and they must arrive in that order. b, which filters on
        // screen on, is skipped.
        assertEquals("[a, c]", got.toString());

        ij refreshed = new ij();
        gk told = new gk();
        ok moved = new ok();
        // Each of kinds 5, 6 and 7 is sent one neutral broadcast. The assertions fix the effect:
        // one update, reason 3 and state 3.
        new DispatchReceiver(5, refreshed).onReceive(app, OTHER);
        new DispatchReceiver(6, told).onReceive(app, OTHER);
        new DispatchReceiver(7, moved).onReceive(app, OTHER);
        assertEquals(1, refreshed.updates);
        assertEquals(3, told.reason);
        assertEquals(3, moved.state);
    }

    /**
     * Returns a receiver that records only its name, so the list shows which receivers ran and in
     * what order.
     */
    private static BroadcastReceiver receiver(List<String> got, String name) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(name);
            }
        };
    }

    @Test
    public void supportReceiversActOnChangesOnly() {
        boolean[] online = {false};
        ActionModeHost host = new ActionModeHost();
        ConnectivityState state = new ConnectivityState();
        // The lambda reads the one-element array, so the test can switch the online value between
        // broadcasts.
        state.provider = (OnlineStateProvider) () -> online[0];
        state.host = host;
        DispatchReceiver kind0 = new DispatchReceiver(0, state);
        // While offline, with no earlier change seen, the broadcast causes no refresh.
        kind0.onReceive(app, OTHER);
        assertEquals(0, host.refreshes);
        // Going online refreshes once. The identical second broadcast finds no change and must not
        // refresh again, and lastState stays true.
        online[0] = true;
        kind0.onReceive(app, OTHER);
        kind0.onReceive(app, OTHER);
        assertEquals(1, host.refreshes);
        assertTrue(state.lastState);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityMonitor monitor = new ConnectivityMonitor();
        monitor.handle = new ConnectivityHandle();
        monitor.handle.lock = new ConnectivityLock();
        ConnectivityRequest request = new ConnectivityRequest();
        monitor.handle.request = request;
        // The monitor starts out connected, so the null network that follows is a change and must
        // clear the flag.
        monitor.connected = true;
        DispatchReceiver kind1 = new DispatchReceiver(1, monitor);
        shadowOf(cm).setActiveNetworkInfo(null);
        kind1.onReceive(app, OTHER);
        assertFalse(monitor.connected);
        // A connected Wi-Fi network sets the flag again. Two broadcasts must restart the request
        // only once, because the second one sees no change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        kind1.onReceive(app, OTHER);
        kind1.onReceive(app, OTHER);
        assertTrue(monitor.connected);
        assertEquals(1, request.restarts);

        // Kind 8 with a null target must record the very intent it received in the static
        // lastIntent, so the check compares identity, not equality.
        new DispatchReceiver(8, null).onReceive(app, OTHER);
        assertSame(OTHER, androidx.lifecycle.b0_2.lastIntent);
    }
}
