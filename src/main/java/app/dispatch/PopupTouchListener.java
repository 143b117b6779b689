/*
 * Handles touches for two kinds of owner, chosen by kind. Kind 0 treats the owner as a drop-down
 * popup and arms or cancels a delayed resize runnable. Any other kind forwards the event to an ad
 * controller's touch tracker, if one is set. Both branches return false, so the event is never
 * consumed.
 */
package app.dispatch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import ads.webview.AdWebController;
import com.google.android.gms.internal.ads.si;

public final class PopupTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object owner;

    public PopupTouchListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                int action = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // The coordinates are relative to the touched view. For a popup 300 wide, x = 299
                // is inside and x = 300 is not. Only a press inside a showing popup posts the
                // resize runnable after 250 ms.
                if (action == MotionEvent.ACTION_DOWN) {
                    DropDownPopup popup = (DropDownPopup) this.owner;
                    PopupWindow popupWindow = popup.popupWindow;
                    if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < popup.popupWindow.getWidth() && y >= 0 && y < popup.popupWindow.getHeight()) {
                        popup.handler.postDelayed(popup.resizeRunnable, 250);
                    }
                }
                // Lifting the finger removes the pending runnable, so it runs only if the press
                // lasts at least 250 ms.
                if (action == MotionEvent.ACTION_UP) {
                    DropDownPopup popup = (DropDownPopup) this.owner;
                    popup.handler.removeCallbacks(popup.resizeRunnable);
                }
                return false;
            default:
                si tracker = ((AdWebController) this.owner).touchTracker;
                // With no tracker the event is ignored.
                if (tracker == null) {
                    return false;
                }
                tracker.b.e(motionEvent);
                return false;
        }
    }
}
