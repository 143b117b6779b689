// Stand-in for the ad SDK's native ad manager (outside code); loadedAd is the last ad reported loaded.
package ads.webview;

import wrapper.AdObjectHandle;

public class NativeAdManager extends AdEventManager {
    public final LoaderState loaderState = new LoaderState();
    public AdObjectHandle loadedAd;

    public void onAdLoaded(AdObjectHandle ad) {
        loadedAd = ad;
    }
}
