/*
 * Starts ScanJob and BluetoothTestJob as Robolectric services with hand-built JobParameters.
 * ScanJob replays the results held in the ScanResultBuffer singleton, keeping only those with a
 * scan record, and then starts scanning. It finishes at once instead when Bluetooth is off or the
 * job was stopped before the main looper ran. BluetoothTestJob reads "test_type" from the extras,
 * stores the outcome on LeScanner.instance and finishes asynchronously, so the tests poll until it
 * is done.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;
import android.os.PersistableBundle;

import com.pci.beacon.service.ScanJob;
import com.pci.bluetooth.BluetoothTestJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import beacon.ScanResultBuffer;
import bluetooth.LeScanner;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskBeaconTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Every test starts with the shadow adapter enabled; the stop test turns it off, then back on
     * before its second job.
     */
    @Before
    public void bluetoothOn() {
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void scanJobReplaysBufferedResultsWithRecordsBeforeScanning() {
        // Raw record bytes for the platform parser; the second buffered result has no record and
        // is dropped during replay.
        byte[] flags = {2, 1, 6};
        ScanResultBuffer.getInstance().pendingResults.add(result(ScanRecord.parseFromBytes(flags)));
        ScanResultBuffer.getInstance().pendingResults.add(result(null));
        ScanJob job = startScanJob(1, false);
        assertEquals(1, job.scanHelper.results.size());
        // assertEquals on two arrays passes only when both refer to the same array object, so the
        // stored entry must be that very array and not a copy.
        assertEquals(flags, job.scanHelper.results.get(0));
        // Replay empties the buffer, including the entry it dropped.
        assertTrue(ScanResultBuffer.getInstance().pendingResults.isEmpty());
        assertTrue(job.scanStarted && job.scanHelper.cycledScanner.scanning);
    }

    @Test
    public void scanJobEndsAtOnceWhenScanningCannotStartOrJobStopped() {
        // With Bluetooth off the job finishes without scanning, yet it still writes saved_at to
        // the beacon_scan_settings preferences.
        shadowOf(adapter).setEnabled(false);
        ScanJob off = startScanJob(1, false);
        assertTrue(shadowOf(off).getIsJobFinished());
        assertFalse(off.scanStarted || off.scanHelper.cycledScanner.scanning);
        assertTrue(saved());

        // Clear the preferences so the later check shows the next run wrote nothing.
        app.getSharedPreferences("beacon_scan_settings", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(adapter).setEnabled(true);
        // Stopping before the main looper runs also finishes the job, leaves scanning off and
        // saves nothing, so starting the scan waits on the looper.
        ScanJob stopped = startScanJob(1, true);
        assertTrue(shadowOf(stopped).getIsJobFinished());
        assertFalse(stopped.scanStarted || stopped.scanHelper.cycledScanner.scanning);
        assertFalse(saved());
    }

    @Test
    public void bluetoothTestJobRunsTestsByTypeAndAlwaysFinishes() throws Exception {
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        BluetoothTestJob scan = startTestJob(1);
        // The scan test registers its callback asynchronously, so the loop waits until the shadow
        // scanner holds one before feeding it a result.
        while (shadowOf(leScanner).getScanCallbacks().isEmpty()) {
            Thread.sleep(20);
        }
        // A single result, even one with no record, makes the scan test record TRUE, and the
        // callback is then unregistered.
        shadowOf(leScanner).getScanCallbacks().iterator().next().onScanResult(1, result(null));
        waitFinished(scan);
        assertEquals(Boolean.TRUE, LeScanner.instance.scanTestResult);
        assertTrue(shadowOf(leScanner).getScanCallbacks().isEmpty());
        assertNull(LeScanner.instance.transmitterTestResult);

        // With multiple advertisement support reported, type 2 records TRUE as the transmitter
        // test result.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        waitFinished(startTestJob(2));
        assertEquals(Boolean.TRUE, LeScanner.instance.transmitterTestResult);

        // With the instance cleared, an unknown type logs its message and exits without recreating
        // LeScanner.instance, and the job still finishes.
        LeScanner.instance = null;
        ShadowLog.clear();
        waitFinished(startTestJob(4));
        assertNull(LeScanner.instance);
        assertTrue(ShadowLog.getLogsForTag("BluetoothTestJob").stream()
                .anyMatch(l -> l.msg.equals("Unknown test type:4  Exiting.")));
    }

    /**
     * With stopFirst, onStopJob lands before any work queued on the main looper has run.
     */
    private ScanJob startScanJob(int jobId, boolean stopFirst) {
        ScanJob job = Robolectric.setupService(ScanJob.class);
        JobParameters params = params(jobId, new PersistableBundle());
        job.onStartJob(params);
        if (stopFirst) {
            job.onStopJob(params);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return job;
    }

    private BluetoothTestJob startTestJob(int type) {
        BluetoothTestJob job = Robolectric.setupService(BluetoothTestJob.class);
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("test_type", type);
        job.onStartJob(params(2, extras));
        return job;
    }

    private static void waitFinished(JobService job) throws InterruptedException {
        // Polls every 20 ms for at most 400 tries, about 8 seconds, before the final assertion
        // fails.
        for (int i = 0; i < 400 && !shadowOf(job).getIsJobFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    private boolean saved() {
        return app.getSharedPreferences("beacon_scan_settings", Context.MODE_PRIVATE).contains("saved_at");
    }

    private ScanResult result(ScanRecord record) {
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, 0L);
    }

    /**
     * Only the job id and the extras carry values; every other argument is null, zero or false.
     */
    public static JobParameters params(int jobId, PersistableBundle extras) {
        return new JobParameters(null, null, jobId, extras, null, null, 0, false, false, false, null, null, null);
    }
}
