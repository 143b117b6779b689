// Stand-in for the ad SDK's shared gmsg listener holder (outside code).
package ads.gmsg;

public final class GmsgListeners {
    public static GmsgListener listener;
}
