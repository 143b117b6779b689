// Stand-in for the support library's accessibility action wrapper (renamed) (outside code).
package accessibility;

public class AccessibilityActionCompat {
    public final Object action;

    public AccessibilityActionCompat(Object action) {
        this.action = action;
    }
}
