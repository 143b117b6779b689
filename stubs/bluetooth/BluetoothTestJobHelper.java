// Stand-in for the beacon library's Bluetooth test job helper (outside code).
package bluetooth;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import com.pci.bluetooth.BluetoothTestJob;

public final class BluetoothTestJobHelper {
    public static int getTestType(PersistableBundle extras) {
        return extras.getInt("test_type", 0);
    }

    public static void finishJob(BluetoothTestJob job, JobParameters params) {
        job.jobFinished(params, false);
    }
}
