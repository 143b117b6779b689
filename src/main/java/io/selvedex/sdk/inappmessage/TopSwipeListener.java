/*
 * Gives a top-aligned sticky banner the same gesture handling as the bottom one: swipes cancel the
 * dialog and call dismissAndNotify, and a tap runs the click action before doing so. Cancelling
 * also fires the cancel listener that showBanner registers, which calls dismissAndNotify as well.
 */
package io.selvedex.sdk.inappmessage;

import android.view.MotionEvent;

import io.selvedex.sdk.component.IObserver;

public class TopSwipeListener extends SwipeDismissTouchListener {

    public final StickyBannerFactory owner;
    public final InAppMessageDialog dialog;
    public final IObserver observer;
    public final Runnable onTap;

    public TopSwipeListener(
            StickyBannerFactory owner,
            InAppMessageDialog dialog,
            IObserver observer,
            Runnable onTap
    ) {
        this.owner = owner;
        this.dialog = dialog;
        this.observer = observer;
        this.onTap = onTap;
    }

    @Override
    public void onSwipeLeft(MotionEvent event) {
        if (dialog != null) {
            dialog.cancel();
        }
        owner.dismissAndNotify(observer);
    }

    @Override
    public void onSwipeRight(MotionEvent event) {
        if (dialog != null) {
            dialog.cancel();
        }
        owner.dismissAndNotify(observer);
    }

    @Override
    public void onTap() {
        // onTap may be null, in which case a tap only dismisses.
        if (onTap != null) {
            onTap.run();
        }
        if (dialog != null) {
            dialog.cancel();
        }
        owner.dismissAndNotify(observer);
    }
}
