// Stand-in for a support-library session description (renamed) (outside code).
package sessions;

public class SessionInfo {
}
