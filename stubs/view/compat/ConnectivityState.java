// Stand-in for the support library's window insets wrapper (renamed) (outside code).
package view.compat;

public class ConnectivityState {
    public final Object insets;

    public ConnectivityState(Object insets) {
        this.insets = insets;
    }
}
