// Stand-in for the ad SDK's process-wide services (outside code): overlay launcher, view utilities,
// analytics tracker and the app's resources.
package ads.webview;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.internal.ads.v4;

import adoverlay.OverlayLauncher;

public final class AdIdHelper {
    private static final AdIdHelper INSTANCE = new AdIdHelper();
    private static final v4 VIEW_UTILS = new v4();
    private static final AnalyticsTracker TRACKER = new AnalyticsTracker();

    public final OverlayLauncher overlayLauncher = new OverlayLauncher();
    public Context context;

    public static AdIdHelper instance() {
        return INSTANCE;
    }

    public static AdIdHelper getInstance() {
        return INSTANCE;
    }

    public static v4 viewUtils() {
        return VIEW_UTILS;
    }

    public static AnalyticsTracker getTracker() {
        return TRACKER;
    }

    public Resources getResources() {
        return context == null ? null : context.getResources();
    }
}
