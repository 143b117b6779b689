// Stand-in for the ad SDK's gmsg listener type (outside code).
package ads.gmsg;

public interface GmsgListener {
}
