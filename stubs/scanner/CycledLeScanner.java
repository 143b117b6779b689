// Stand-in for the beacon library's cycled LE scanner (outside code).
package scanner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CycledLeScanner {
    private final Context context;
    public boolean scanning;

    public CycledLeScanner(Context context) {
        this.context = context;
    }

    public void start() {
        scanning = true;
    }

    public void stop() {
        scanning = false;
    }

    /** Cancels the wake-up alarm that restarts scanning. */
    public void cancelAlarm() {
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                new Intent("com.pci.beacon.WAKE_UP").setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
    }
}
