/*
 * Tests that flags in the remote config served at CONFIG change what the SDK does: event sampling,
 * the in-app fetch, the TV-attribution beacon scan job, pause and all_stop. disableSDK, called by
 * the app, is tested alongside them. Each config test puts the config on the server before start,
 * so the start's config read gets it. stoppedAndSendsNothing is the shared check that the SDK is
 * in its stopped context and that a flush reaches no bulk endpoint.
 */
package io.selvedex.sdk.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import app.dispatch.DispatchTaskBeaconTest;
import beacon.ScanSettings;
import beacon.TvBeacon;

import com.pci.beacon.service.ScanJob;

import io.selvedex.sdk.core.ResultNotifier;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.initializing.StoppedAbxContext;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RemoteConfigTest extends ServerSdkTestBase {

    void stoppedAndSendsNothing() throws Exception {
        assertTrue(controller().abxContext instanceof StoppedAbxContext);
        // Counts bulk requests before and after, because sends made before the stop may already be
        // recorded.
        int sent = server.received(BULK).size();
        sdk.event("while_stopped");
        assertFalse(flushAll().isSucceeded());
        assertEquals(sent, server.received(BULK).size());
    }

    @Test
    public void samplingAndInAppFlagsFromConfigAreActedOn() throws Exception {
        // A ratio of 0 drops custom:sampled_out and 100 keeps custom:kept, with adid as the
        // sampling id type.
        server.put(CONFIG, "{\"in_app_message\":1,\"event_sampling\":{\"id_type\":\"adid\","
                + "\"ratios\":{\"custom:sampled_out\":0,\"custom:kept\":100}}}");
        BlockingQueue<Result<Empty>> inAppFetched = new ArrayBlockingQueue<>(4);
        // Registered before start so the result of the session's own in-app fetch is caught; the
        // queue holds up to four results.
        ResultNotifier.InstanceHolder.instance.observers.add(inAppFetched::add);
        start();
        sdk.event("sampled_out");
        sdk.event("kept");
        assertTrue(flushAll().isSucceeded());
        assertTrue(sentNames().toString(), sentNames().contains("custom:kept"));
        assertFalse(sentNames().contains("custom:sampled_out"));
        assertNotNull("the session's in-app fetch ends", inAppFetched.poll(20, TimeUnit.SECONDS));
        assertEquals(1, server.received("/api/v6/inappmessage/campaigns/get").size());
    }

    @Test
    public void tvAttributionFromConfigRunsTheDeclaredBeaconScanJob() throws Exception {
        server.put(CONFIG, "{\"tv_attribution\":1}");
        // Answers the DFN id request, whose value must end up in both the beacon and the data
        // registry.
        server.put("/api/v6/drworks/" + KEY, "{\"data\":{\"dfn_id\":\"dfn-7\"}}");
        Application app = RuntimeEnvironment.getApplication();
        TvBeacon beacon = TvBeacon.getInstance(app);
        // getInstance may return an instance that holds a DFN id from an earlier test, so it is
        // cleared before the wait below.
        beacon.dfnId = null;
        // Enables Bluetooth in Robolectric's shadow adapter so the beacon scan can be scheduled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        start();
        // Polls up to 400 times at 50 ms, about 20 seconds, until the beacon holds the served id.
        for (int i = 0; i < 400 && !"dfn-7".equals(beacon.dfnId); i++) Thread.sleep(50);
        assertEquals("dfn-7", sdk.controller.getDataRegistry().getString(EventType.STRING_DFN_ID, null));
        // Picks the pending job whose service is ScanJob; get throws if no such job was scheduled.
        JobInfo pending = beacon.context.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .filter(j -> j.getService().getClassName().equals(ScanJob.class.getName())).findFirst().get();
        // The scheduled id must be the one ScanJob looks up under immediateScanJobId, and not the
        // -1 that a failed lookup would give.
        assertEquals(ScanJob.lookupJobId(app, "immediateScanJobId"), pending.getId());
        assertNotEquals(-1, pending.getId());
        // JobScheduler only runs job services that are protected by this permission, so the
        // manifest entry is checked.
        assertEquals("android.permission.BIND_JOB_SERVICE",
                app.getPackageManager().getServiceInfo(pending.getService(), 0).permission);

        // The system's part: it starts the declared job service with the pending job's parameters.
        ScanJob job = Robolectric.setupService(ScanJob.class);
        job.onStartJob(DispatchTaskBeaconTest.params(pending.getId(), pending.getExtras()));
        // Runs what onStartJob posted to the main looper, which starts the scan.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(job.scanStarted);
        assertFalse(shadowOf(job).getIsJobFinished());
        // Advances the main looper's clock by the scan duration so the scan ends and the job
        // reports itself finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScanSettings.getScanDurationMillis()));
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(job.scanStarted || job.scanHelper.cycledScanner.scanning);
        // Ending the scan writes saved_at into the beacon_scan_settings preferences.
        assertTrue(app.getSharedPreferences("beacon_scan_settings", Context.MODE_PRIVATE).contains("saved_at"));
    }

    @Test
    public void pauseInConfigStopsTheSdkAndItsSending() throws Exception {
        server.put(CONFIG, "{\"pause\":1}");
        start();
        assertTrue(sdk.isSelvedexDisabled());
        stoppedAndSendsNothing();
    }

    @Test
    public void allStopInConfigDisablesTheSdk() throws Exception {
        server.put(CONFIG, "{\"all_stop\":1}");
        start();
        assertTrue(sdk.isSelvedexDisabled());
        stoppedAndSendsNothing();
    }

    @Test
    public void disableSdkStopsItForThisRunWithoutStoredReason() throws Exception {
        start();
        assertFalse(sdk.isSelvedexDisabled());
        sdk.disableSDK("by app");
        // Unlike pause and all_stop, disableSDK leaves isSelvedexDisabled false, yet the SDK still
        // stops sending.
        assertFalse(sdk.isSelvedexDisabled());
        stoppedAndSendsNothing();
    }
}
