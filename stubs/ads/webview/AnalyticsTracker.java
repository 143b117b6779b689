// Stand-in for the ad SDK's analytics bridge (outside code): the app instance id and logged events.
package ads.webview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker {
    public String instanceId;
    public final List<String> events = new ArrayList<>();

    /** Whether an app instance id is available. */
    public boolean hasInstanceId(Context context) {
        return instanceId != null;
    }

    public String getInstanceId(Context context) {
        return instanceId;
    }

    public void logEvent(Context context, String event, String value) {
        events.add(event + "=" + value);
    }
}
