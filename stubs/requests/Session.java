// Stand-in for a support-library session (renamed) (outside code).
package requests;

public class Session implements Source {
}
