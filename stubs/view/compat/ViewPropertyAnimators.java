// Stand-in for the support library's view helpers (renamed) (outside code).
package view.compat;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowInsets;

public final class ViewPropertyAnimators {
    public static ViewPropertyAnimator animate(View view) {
        return view.animate();
    }

    /** Lets the view apply the insets and wraps what it returns. */
    public static ConnectivityState applyInsets(View view, ConnectivityState insets) {
        return new ConnectivityState(view.onApplyWindowInsets((WindowInsets) insets.insets));
    }
}
