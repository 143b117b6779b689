// Stand-in for the ad SDK's overlay open request (outside code).
package ads.webview;

public class AdOverlayRequest {
    public static class Owner {
        public AdFrame frame;
    }

    public Owner owner;
}
