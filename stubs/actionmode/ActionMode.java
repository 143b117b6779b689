// Stand-in for the support library's action mode (renamed) (outside code).
package actionmode;

public class ActionMode {
}
