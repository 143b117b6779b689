// Stand-in for the ad SDK's ad manager base (outside code); lastRequest is the last ad request loaded.
package ads.webview;

import com.google.android.gms.internal.ads.vl;

public class BaseAdManager {
    public final AdRefresher refresher = new AdRefresher(this);
    public vl lastRequest;

    public void loadAd(vl request) {
        lastRequest = request;
    }
}
