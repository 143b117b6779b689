// Stand-in for the beacon library's Bluetooth LE scanner and test runner (outside code).
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.pci.beacon.service.ScanJob;

public class LeScanner {
    public static LeScanner instance;

    public BluetoothAdapter adapter;
    public Boolean scanTestResult;
    public Boolean transmitterTestResult;

    public void initialize(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    /** Checks whether the device can advertise. */
    public void runTransmitterTest(Context context) {
        initialize(context);
        transmitterTestResult = adapter != null && adapter.getBluetoothLeAdvertiser() != null;
    }

    /** Scanning restarts through a new immediate scan job. */
    public void restartScanning(Context context) {
        ScanJob.scheduleImmediate(context);
    }

    /** Whether a crash receiver will retry by itself; the stand-in has none. */
    public static boolean scheduleRetry(LeScanner scanner) {
        return false;
    }
}
