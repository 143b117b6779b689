// Stand-in for the ad SDK's overlay host (outside code): the activity showing the overlay.
package overlay;

import android.app.Activity;

public class OverlayHost {
    public Activity activity;
}
