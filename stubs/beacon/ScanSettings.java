// Stand-in for the beacon library's scan settings (outside code), kept in SharedPreferences.
package beacon;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ScanSettings {
    public static long scanDurationMillis = 1100L;

    private final SharedPreferences prefs;
    public Object monitorState;
    public List beaconParsers = new ArrayList();
    public Object rangeState;
    public Object extraDataTracker;

    ScanSettings(Context context) {
        prefs = context.getSharedPreferences("beacon_scan_settings", Context.MODE_PRIVATE);
    }

    public static ScanSettings load(Context context) {
        return new ScanSettings(context);
    }

    public static long getScanDurationMillis() {
        return scanDurationMillis;
    }

    public void save() {
        prefs.edit().putLong("saved_at", System.currentTimeMillis()).apply();
    }
}
