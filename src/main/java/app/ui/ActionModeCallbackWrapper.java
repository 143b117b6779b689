/*
 * Wraps an action-mode callback so that creation, preparation and item clicks pass straight
 * through to it, while destruction also tears down the host's floating-toolbar state and clears
 * the host's active action mode.
 */
package app.ui;

import android.view.MenuItem;

import androidx.core.view.ViewCompat;

import actionmode.ActionMode;
import actionmode.ActionModeCallback;
import actionmode.ActionModeCallbackImpl;
import menu.MenuBuilder;

public final class ActionModeCallbackWrapper implements ActionModeCallback {
  public final ActionModeHost host;
  public final ActionModeCallback callback;

  public ActionModeCallbackWrapper(ActionModeHost host, ActionModeCallbackImpl callback) {
    this.host = host;
    this.callback = callback;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    return callback.onActionItemClicked(mode, item);
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, MenuBuilder menu) {
    return callback.onCreateActionMode(mode, menu);
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, MenuBuilder menu) {
    return callback.onPrepareActionMode(mode, menu);
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // The wrapped callback runs first. After that, the pending toolbar-show runnable is removed
    // from the decor view, but only when a floating toolbar exists, and the toolbar view is faded
    // to alpha 0.
    callback.onDestroyActionMode(mode);
    if (host.floatingToolbar != null) {
      host.window.getDecorView().removeCallbacks(host.showToolbarRunnable);
    }
    if (host.floatingToolbarView != null) {
      // A fade still in progress is cancelled before host.fadeAnimator is reassigned to the new
      // fade.
      if (host.fadeAnimator != null) {
        host.fadeAnimator.cancel();
      }
      host.fadeAnimator = ViewCompat.animate(host.floatingToolbarView);
      host.fadeAnimator.alpha(0);
      host.fadeAnimator.setListener(new AnimatorEndListener(2, this));
    }
    if (host.focusTracker != null) {
      host.focusTracker.onActionModeFinished();
    }
    // This is cleared last, after the toolbar and the focus tracker have been dealt with.
    host.actionMode = null;
  }
}
