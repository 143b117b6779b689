// Stand-in for the support library's accessibility action wrapper (renamed) (outside code).
package accessibility;

import android.os.Bundle;
import android.view.View;

public class AccessibilityActionCompat {
    public final Object action;
    public final AccessibilityViewCommand command;

    public AccessibilityActionCompat(Object action) {
        this(action, null);
    }

    public AccessibilityActionCompat(Object action, AccessibilityViewCommand command) {
        this.action = action;
        this.command = command;
    }

    /** Runs the action's command; an action without one performs nothing. */
    public boolean perform(View view, Bundle arguments) {
        return command != null && command.perform(view, arguments);
    }
}
