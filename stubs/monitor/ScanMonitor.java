// Stand-in for the beacon library's scan monitor (outside code).
package monitor;

import android.content.Context;

public class ScanMonitor {
    private final Context context;
    public boolean started;

    public ScanMonitor(Context context) {
        this.context = context;
    }

    public void start() {
        started = true;
    }
}
