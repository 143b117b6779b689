// Stand-in for the support library's accessibility view command (renamed) (outside code): what a
// custom accessibility action runs when it is performed.
package accessibility;

import android.os.Bundle;
import android.view.View;

public interface AccessibilityViewCommand {
    boolean perform(View view, Bundle arguments);
}
