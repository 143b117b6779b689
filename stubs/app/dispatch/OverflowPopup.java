// Stand-in for the support library's overflow menu popup (renamed) (outside code).
package app.dispatch;

import android.view.View;

public class OverflowPopup {
    public View anchor;
    public boolean showing;

    public boolean tryShow() {
        if (showing) {
            return true;
        }
        if (anchor == null) {
            return false;
        }
        show(0, 0, false, false);
        return true;
    }

    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        showing = true;
    }
}
