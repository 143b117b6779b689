// Stand-in for the beacon library's scan job service (outside code).
package com.pci.beacon.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchTask;
import beacon.BeaconScanHelper;
import beacon.ScanSettings;

/**
 * Reads a job id from the service's manifest meta-data, schedules itself to run at once, and on
 * start posts a DispatchTask to the main thread; startScanning needs a helper and an enabled
 * adapter, and onStopJob stops scanning under its lock.
 */
public class ScanJob extends JobService {
    public ScanSettings scanSettings;
    public BeaconScanHelper scanHelper;
    public boolean stopped;
    public boolean scanStarted;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The job id kept in this service's manifest meta-data under key, or -1. */
    public static int lookupJobId(Context context, String key) {
        try {
            Bundle data = context.getPackageManager().getServiceInfo(
                    new ComponentName(context, ScanJob.class), PackageManager.GET_META_DATA).metaData;
            return data == null ? -1 : data.getInt(key, -1);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Schedules the immediate scan job, which runs one scan cycle. */
    public static void scheduleImmediate(Context context) {
        JobInfo info = new JobInfo.Builder(lookupJobId(context, "immediateScanJobId"),
                new ComponentName(context, ScanJob.class)).setOverrideDeadline(0).build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(info);
    }

    /** Scanning starts only with a helper and Bluetooth on. */
    public static boolean startScanning(ScanJob job) {
        BluetoothAdapter adapter = ((BluetoothManager) job.getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (job.scanHelper == null || adapter == null || !adapter.isEnabled()) {
            return false;
        }
        job.scanHelper.start();
        job.scanStarted = true;
        return true;
    }

    public boolean restartScanning() {
        return startScanning(this);
    }

    public void stopScanning() {
        if (scanHelper != null) {
            scanHelper.stop();
        }
        scanStarted = false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        handler.post(new DispatchTask(22, this, params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        synchronized (this) {
            stopped = true;
            stopScanning();
        }
        return false;
    }
}
