package beacon;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;

/**
 * TV attribution: the beacon run under the device's DFN id (the scan itself is the beacon
 * library's).
 */
public class TvBeacon {
    private static TvBeacon instance;
    public final Context context;
    public String dfnId;

    TvBeacon(Context context) {
        this.context = context;
    }

    public static synchronized TvBeacon getInstance(Context context) {
        if (instance == null) instance = new TvBeacon(context.getApplicationContext());
        return instance;
    }

    public void start(String dfnId) {
        this.dfnId = dfnId;
        AbxLog.i("TvBeacon started for " + dfnId, true);
    }
}
