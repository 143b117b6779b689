// Stand-in for a support-library holder of the compat delegate (renamed) (outside code).
package app.ui;

public class ActionModeDelegate {
    public Object host;
}
