// Stand-in for the beacon library's Bluetooth test job service (outside code).
package com.pci.bluetooth;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.dispatch.DispatchTask;

public class BluetoothTestJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(new DispatchTask(23, this, params)).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
