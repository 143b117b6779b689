// Stand-in for the ad SDK's native ad loader (outside code): the same thing as NativeAdManager under a second name.
package ads.webview;

public class NativeAdLoader extends NativeAdManager {
}
