// Stand-in for an obfuscated library runnable (b_2) (outside code). Kind 13: the scan job's timeout,
// which ends the scan cycle of the DispatchTask it holds.
package androidx.activity;

import android.app.job.JobParameters;

import com.pci.beacon.service.ScanJob;

import app.dispatch.DispatchTask;

public final class b_2 implements Runnable {
    private final int kind;
    private final Object target;

    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 13) {
            DispatchTask task = (DispatchTask) target;
            ScanJob job = (ScanJob) task.target;
            job.stopScanning();
            job.scanSettings.save();
            android.support.v4.media.c_2.x(job, (JobParameters) task.arg);
        }
    }
}
