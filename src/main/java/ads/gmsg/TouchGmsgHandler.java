/*
 * Reads a touch's x, y and time from keys tx, ty and td and parses each as a decimal int. It
 * passes them to b.b on the object J() returns, and does nothing when J() gives null.
 */
package ads.gmsg;

import com.google.android.gms.internal.ads.h9;
import com.google.android.gms.internal.ads.si;
import com.google.android.gms.internal.ads.t8;

import java.util.Map;

public final class TouchGmsgHandler implements GmsgHandler {

    public static final TouchGmsgHandler INSTANCE = new TouchGmsgHandler();

    @Override
    public void handle(Object webViewCore, Map map) {
        // A missing key leaves null, and Integer.parseInt(null) throws NumberFormatException, so
        // it is caught below just like text such as 1.5.
        String x = (String) map.get("tx");
        String y = (String) map.get("ty");
        String time = (String) map.get("td");

        try {
            int parsedX = Integer.parseInt(x);
            int parsedY = Integer.parseInt(y);
            int parsedTime = Integer.parseInt(time);

            si signals = ((t8) webViewCore).J();
            if (signals != null) {
                signals.b.b(parsedX, parsedY, parsedTime);
            }
        } catch (NumberFormatException unused) {
            h9.F0("Could not parse touch parameters from gmsg.");
        }
    }
}
