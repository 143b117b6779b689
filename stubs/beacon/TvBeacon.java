// Stand-in for the beacon library's TV attribution entry (outside code): start schedules the scan job.
package beacon;

import android.content.Context;

import com.pci.beacon.service.ScanJob;

public class TvBeacon {
    private static TvBeacon instance;
    public final Context context;
    public String dfnId;

    TvBeacon(Context context) {
        this.context = context;
    }

    public static synchronized TvBeacon getInstance(Context context) {
        if (instance == null) {
            instance = new TvBeacon(context.getApplicationContext());
        }
        return instance;
    }

    public void start(String dfnId) {
        this.dfnId = dfnId;
        ScanJob.scheduleImmediate(context);
    }
}
