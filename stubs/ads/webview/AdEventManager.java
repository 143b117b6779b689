// Stand-in for the ad SDK's ad event manager (outside code); events keeps what was dispatched.
package ads.webview;

import com.google.android.gms.internal.ads.z3;

import java.util.ArrayList;
import java.util.List;

public class AdEventManager {
    public final List<z3> events = new ArrayList<>();

    public void dispatchEvent(z3 event) {
        events.add(event);
    }
}
