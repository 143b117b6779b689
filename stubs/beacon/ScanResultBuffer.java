// Stand-in for the beacon library's buffered scan results (outside code).
package beacon;

import android.bluetooth.le.ScanResult;

import java.util.ArrayList;

import monitor.ScanMonitor;

public final class ScanResultBuffer {
    private static final ScanResultBuffer INSTANCE = new ScanResultBuffer();
    public ScanMonitor monitor;
    public ArrayList<ScanResult> pendingResults = new ArrayList<>();

    public static ScanResultBuffer getInstance() {
        return INSTANCE;
    }
}
