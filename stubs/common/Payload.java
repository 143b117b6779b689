// Stand-in for the ad SDK's logger payload (renamed) (outside code).
package common;

public class Payload {
}
