// Stand-in for the ad SDK's ad web view loader (outside code); loaded is what the last load used.
package ads.webview;

import com.google.android.gms.internal.ads.vl;

public class AdWebView {
    public final Object lock = new Object();
    public Object cachedAd;
    public Object loaded;

    /** Shows the cached ad, which is used up. */
    public static void loadCached(AdWebView view, vl request) {
        view.loaded = view.cachedAd;
        view.cachedAd = null;
    }

    public static void loadDirect(AdWebView view, vl request, int attempt) {
        view.loaded = request;
    }
}
