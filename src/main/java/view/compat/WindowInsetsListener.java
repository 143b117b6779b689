/*
 * Lets a host adjust the top system-window inset before insets reach the view's default handling.
 */
package view.compat;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ui.ActionModeDelegate;
import app.ui.ActionModeHost;

import java.util.Objects;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final app.ui.ActionModeDelegate insetsHolder;

    public WindowInsetsListener(app.ui.ActionModeDelegate insetsHolder) {
        this.insetsHolder = insetsHolder;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // requireNonNull makes a null insets argument throw a NullPointerException at once.
        WindowInsetsCompat compatInsets = WindowInsetsCompat.toWindowInsetsCompat(Objects.requireNonNull(insets));
        ActionModeDelegate holder = this.insetsHolder;
        int sdk = Build.VERSION.SDK_INT;
        // Below API 20 the system insets cannot be read, so the top is taken as 0.
        int top = sdk >= Build.VERSION_CODES.KITKAT_WATCH ? insets.getSystemWindowInsetTop() : 0;
        // The host gets the current top inset and returns the one to use; the insets are rebuilt
        // only when it differs.
        int newTop = ((ActionModeHost)holder.host).updateTopInset(top);
        if (top != newTop) {
            int left = sdk >= Build.VERSION_CODES.KITKAT_WATCH ? insets.getSystemWindowInsetLeft() : 0;
            int right = sdk >= Build.VERSION_CODES.KITKAT_WATCH ? insets.getSystemWindowInsetRight() : 0;
            int bottom = sdk >= Build.VERSION_CODES.KITKAT_WATCH ? insets.getSystemWindowInsetBottom() : 0;
            // For example, a top of 63 changed to 0 yields insets with top 0 and the left, right
            // and bottom values kept.
            compatInsets = sdk >= Build.VERSION_CODES.KITKAT_WATCH
                    ? WindowInsetsCompat.toWindowInsetsCompat(insets.replaceSystemWindowInsets(left, newTop, right, bottom))
                    : null;
        }
        // The result is unwrapped back to a platform WindowInsets.
        return ViewCompat.onApplyWindowInsets(v, compatInsets).toWindowInsets();
    }
}
