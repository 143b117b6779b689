// Stand-in for a support-library request listener (renamed) (outside code).
package app.clearcut;

public interface TaskListener {
    void onDone();
}
