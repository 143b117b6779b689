// Stand-in for the beacon library's cycled LE scanner (outside code).
package scanner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class CycledLeScanner {
    private final Context context;
    public boolean scanning;

    public CycledLeScanner(Context context) {
        this.context = context;
    }

    /** Starts scanning and sets the wake-up alarm that restarts it. */
    public void start() {
        scanning = true;
        alarms().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 300000L, wakeUp());
    }

    public void stop() {
        scanning = false;
    }

    /** Cancels the wake-up alarm that restarts scanning. */
    public void cancelAlarm() {
        alarms().cancel(wakeUp());
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent wakeUp() {
        return PendingIntent.getBroadcast(context, 0,
                new Intent("com.pci.beacon.WAKE_UP").setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
