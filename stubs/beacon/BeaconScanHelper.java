// Stand-in for the beacon library's scan helper (outside code); results keeps processed scan records.
package beacon;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import scanner.CycledLeScanner;

public class BeaconScanHelper {
    private final Context context;
    public Object monitorState;
    public Object rangeState;
    public Object extraDataTracker;
    public List beaconParsers;
    public CycledLeScanner cycledScanner;
    public final List<byte[]> results = new ArrayList<>();

    public BeaconScanHelper(Context context) {
        this.context = context;
    }

    public void setBeaconParsers(List parsers) {
        beaconParsers = parsers;
    }

    public void createCycledScanner(Object callback) {
        cycledScanner = new CycledLeScanner(context);
    }

    /**
     * Only the raw record is kept here, while the library's helper parses it for beacons instead.
     */
    public void processScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        results.add(scanRecord);
    }

    public void start() {
        cycledScanner.start();
    }

    public void stop() {
        if (cycledScanner != null) {
            cycledScanner.stop();
        }
    }
}
