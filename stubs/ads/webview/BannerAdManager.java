// Stand-in for the ad SDK's banner ad manager (outside code).
package ads.webview;

public class BannerAdManager extends BaseAdManager {
    public final AdFrame adFrame = new AdFrame();
    public boolean paused;
}
