// Stand-in for the beacon library's debug logger (renamed) (outside code).
package logging;

import android.util.Log;

public final class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
