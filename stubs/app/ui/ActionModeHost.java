// Stand-in for the support library's compat activity delegate (renamed) (outside code): floating
// action mode toolbar state, day/night refresh and the status-bar top inset.
package app.ui;

import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.core.view.ViewPropertyAnimatorCompat;

import actionmode.ActionMode;

public class ActionModeHost {
    /** Told when the action mode has finished. */
    public interface FocusTracker {
        void onActionModeFinished();
    }

    public Window window;
    public PopupWindow floatingToolbar;
    public View floatingToolbarView;
    public Runnable showToolbarRunnable;
    public ViewPropertyAnimatorCompat fadeAnimator;
    public FocusTracker focusTracker;
    public ActionMode actionMode;
    public int refreshes;

    /** Re-applies the day/night configuration. */
    public void refresh() {
        refreshes++;
    }

    /** The top inset left for the content: a visible action mode bar takes it. */
    public int updateTopInset(int top) {
        return floatingToolbarView != null && floatingToolbarView.getVisibility() == View.VISIBLE ? 0 : top;
    }
}
