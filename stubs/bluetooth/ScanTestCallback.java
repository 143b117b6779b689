// Stand-in for the beacon library's scan test callback (outside code): a result passes the test, a failure fails it.
package bluetooth;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

public class ScanTestCallback extends ScanCallback {
    private final LeScanner scanner;

    public ScanTestCallback(LeScanner scanner, BluetoothLeScanner leScanner, Context context) {
        this.scanner = scanner;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        scanner.scanTestResult = true;
    }

    @Override
    public void onScanFailed(int errorCode) {
        scanner.scanTestResult = false;
    }
}
