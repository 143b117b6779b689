/*
 * Sets a TextView's gravity to centre in both directions, or to the left or right edge with the
 * text centred vertically.
 */
package widget;

import android.view.Gravity;
import android.widget.TextView;

public final class TextGravityUtils {
    private TextGravityUtils() {
    }

    public static void alignCenter(TextView view) {
        view.setGravity(Gravity.CENTER);
    }

    public static void alignLeft(TextView view) {
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public static void alignRight(TextView view) {
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }
}
