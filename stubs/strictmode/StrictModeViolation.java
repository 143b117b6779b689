// Stand-in for the fragment library's strict-mode violation (renamed) (outside code).
package strictmode;

public class StrictModeViolation extends RuntimeException {
    public StrictModeViolation(String message) {
        super(message);
    }
}
