// Stand-in for a support-library result callback (renamed) (outside code).
package requests;

public interface ResultCallback {
}
