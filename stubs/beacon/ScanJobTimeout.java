// Stand-in for the beacon library's scan job timeout (obfuscated) (outside code). Kind 13: ends
// the scan cycle of the DispatchTask it holds.
package beacon;

import android.app.job.JobParameters;

import com.pci.beacon.service.ScanJob;

import app.dispatch.DispatchTask;

public final class ScanJobTimeout implements Runnable {
    private final int kind;
    private final Object target;

    public ScanJobTimeout(int kind, Object target) {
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
            job.jobFinished((JobParameters) task.arg, false);
        }
    }
}
