// Stand-in for the fragment library's fragment violation (renamed) (outside code).
package strictmode;

public class FragmentViolation extends StrictModeViolation {
    public FragmentViolation(String message) {
        super(message);
    }
}
