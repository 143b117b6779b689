// Stand-in for the ad SDK's analytics bridge (obfuscated b_2) (outside code): the app instance id and logged events.
package android.support.v4.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    public String instanceId;
    public final List<String> events = new ArrayList<>();

    /** Whether an app instance id is available. */
    public boolean q(Context context) {
        return instanceId != null;
    }

    public String j(Context context) {
        return instanceId;
    }

    public void e(Context context, String event, String value) {
        events.add(event + "=" + value);
    }
}
