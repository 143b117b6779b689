// Stand-in for the support library's list popup window (renamed) (outside code). The resize task
// stops the popup from taking the input method while the user holds a press in it.
package app.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

public class DropDownPopup {
    public PopupWindow popupWindow;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable resizeRunnable = () -> {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.update();
        }
    };
}
