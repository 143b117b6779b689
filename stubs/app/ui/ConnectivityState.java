// Stand-in for a support-library state watcher (renamed) (outside code): the last state seen and the host to refresh.
package app.ui;

public class ConnectivityState {
    public Object provider;
    public boolean lastState;
    public Object host;
}
