// Stand-in for a support-library state source (renamed) (outside code).
package app.ui;

public interface OnlineStateProvider {
    boolean getCurrentlyOnline();
}
