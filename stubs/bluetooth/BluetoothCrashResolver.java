// Stand-in for the beacon library's Bluetooth crash resolver (outside code).
package bluetooth;

import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

/**
 * Public counters and flags that startRecovery and reset update in place.
 */
public class BluetoothCrashResolver {
    public long lastOffTime;
    public long lastTurningOnTime;
    public long lastCrashTime;
    public long lastCheckTime;
    public int crashCount;
    public int recoveryAttempts;
    public boolean recovering;
    public boolean discovering;
    public final Set<String> seenDevices = new HashSet<>();

    public void startRecovery() {
        recoveryAttempts++;
        recovering = true;
    }

    public void reset() {
        crashCount = 0;
        lastCheckTime = SystemClock.elapsedRealtime();
    }
}
