// Stand-in for the support library's animator listener (renamed) (outside code). Kind 2: the
// action mode toolbar's fade-out ended, so the toolbar is hidden and the animator dropped.
package app.ui;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

public final class AnimatorEndListener extends ViewPropertyAnimatorListenerAdapter {
    private final int kind;
    private final Object owner;

    public AnimatorEndListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(View view) {
        if (kind != 2) {
            return;
        }
        ActionModeHost host = ((ActionModeCallbackWrapper) owner).host;
        host.floatingToolbarView.setVisibility(View.GONE);
        if (host.floatingToolbar != null) {
            host.floatingToolbar.dismiss();
        }
        if (host.fadeAnimator != null) {
            host.fadeAnimator.setListener(null);
        }
        host.fadeAnimator = null;
    }
}
