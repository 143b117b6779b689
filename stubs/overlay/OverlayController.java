// Stand-in for the ad SDK's overlay controller (outside code).
package overlay;

public class OverlayController {
    public Object host;
}
