// Stand-in for the image loader's connectivity monitor (renamed) (outside code).
package connectivity;

import android.content.Context;

import app.dispatch.ConnectivityHandle;
import io.selvedex.sdk.check.StateChecker;

public class ConnectivityMonitor {
    public boolean connected;
    public ConnectivityHandle handle;

    public static boolean isNetworkConnected(Context context) {
        return StateChecker.isNetworkConnected(context);
    }
}
