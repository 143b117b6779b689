/*
 * Robolectric tests that feed broadcast intents straight into DispatchReceiver and check the
 * object each receiver was built around: a cycled scanner's alarm, a Bluetooth crash resolver's
 * counters and flags, and jobs scheduled for scan failures. Each receiver takes an integer kind
 * and its target. The helpers cycle, state and failure build the intents. The crash test moves the
 * shadow system clock between broadcasts, so its steps must keep their order: each assertion
 * depends on the counters left by the cycles before it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import bluetooth.BluetoothCrashResolver;
import bluetooth.LeScanner;
import scanner.CycledLeScanner;

@RunWith(RobolectricTestRunner.class)
public class DispatchReceiverBeaconTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void userSwitchCancelsScannerAlarm() {
        // Starting the scanner must leave exactly one scheduled alarm. Without that baseline, the
        // empty check after the user-background broadcast would prove nothing.
        CycledLeScanner scanner = new CycledLeScanner(app);
        scanner.start();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        new DispatchReceiver(9, scanner).onReceive(app, new Intent(Intent.ACTION_USER_BACKGROUND));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void crashResolverCountsQuickRestartsAndTracksRecoveryDiscovery() {
        BluetoothCrashResolver resolver = new BluetoothCrashResolver();
        DispatchReceiver receiver = new DispatchReceiver(10, resolver);
        // A discovery start that comes before any quick restart leaves discovering false. Only the
        // later start, after two quick restarts and with a seen device, sets it.
        receiver.onReceive(app, new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertFalse(resolver.discovering);

        // Gaps of 400 and 599 ms between off and turning on each count as a quick restart, so
        // crashCount reaches 2 and one recovery attempt is made. A 600 ms gap adds nothing, which
        // puts the boundary between 599 and 600.
        cycle(receiver, 400);
        cycle(receiver, 599);
        assertEquals(2, resolver.crashCount);
        assertEquals(1, resolver.recoveryAttempts);
        cycle(receiver, 600);
        assertEquals(2, resolver.crashCount);

        // The seen device gives the recovery discovery something to clear. The finished broadcast
        // must end recovery and empty the set.
        resolver.seenDevices.add("00:11:22:33:44:55");
        receiver.onReceive(app, new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertTrue(resolver.discovering && resolver.recovering);
        receiver.onReceive(app, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertFalse(resolver.recovering);
        assertTrue(resolver.seenDevices.isEmpty());

        // After two idle minutes, another quick cycle (100 ms) leaves crashCount at 0 but still
        // raises recoveryAttempts to 2.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        cycle(receiver, 100);
        assertEquals(0, resolver.crashCount);
        assertEquals(2, resolver.recoveryAttempts);
    }

    @Test
    public void scannerFailuresRestartScanningOnlyForTheirCodes() {
        LeScanner scanner = new LeScanner();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The second restart action differs from the first only in letter case, and it carries the
        // other code. The ignored set swaps the codes, drops the extra, uses an unrelated action
        // or has no action at all.
        Intent[] restart = {failure("onScanFailed", 2), failure("ONSTARTFAILED", 4)};
        Intent[] ignored = {failure("onScanFailed", 4), failure("onStartFailed", 2),
                new Intent("onScanFailed"), failure("onOther", 2), new Intent()};
        for (Intent intent : restart) {
            new DispatchReceiver(11, scanner).onReceive(app, intent);
            // Each restarting intent must schedule exactly one job. cancelAll resets the count so
            // the next intent is checked from zero.
            assertEquals(1, jobs.getAllPendingJobs().size());
            jobs.cancelAll();
        }
        for (Intent intent : ignored) {
            new DispatchReceiver(12, scanner).onReceive(app, intent);
        }
        // After all the ignored intents have been delivered through kind 12, no job may be
        // pending.
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    /**
     * Sends off, advances the clock by the given gap, then sends turning on and on. Only the gap
     * changes between calls; the asserted counters show which gaps count as quick restarts.
     */
    private void cycle(DispatchReceiver receiver, long offToTurningOn) {
        receiver.onReceive(app, state(BluetoothAdapter.STATE_OFF));
        ShadowSystemClock.advanceBy(Duration.ofMillis(offToTurningOn));
        receiver.onReceive(app, state(BluetoothAdapter.STATE_TURNING_ON));
        receiver.onReceive(app, state(BluetoothAdapter.STATE_ON));
    }

    private static Intent state(int state) {
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state);
    }

    /**
     * The failure code travels in the errorCode extra. An intent built without this helper carries
     * no code.
     */
    private static Intent failure(String action, int code) {
        return new Intent(action).putExtra("errorCode", code);
    }
}
