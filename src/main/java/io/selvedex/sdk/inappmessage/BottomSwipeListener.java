/*
 * Turns gestures on a bottom-aligned sticky banner into dismissal. A left or right swipe cancels
 * the dialog and has the owning factory reset its shown flag, stop image polling and notify the
 * observer. A tap first runs the banner's click action and then dismisses the same way.
 */
package io.selvedex.sdk.inappmessage;

import android.view.MotionEvent;

import io.selvedex.sdk.component.IObserver;

public class BottomSwipeListener extends SwipeDismissTouchListener {

    public final InAppMessageDialog dialog;
    public final IObserver observer;
    public final Runnable onTap;
    public final StickyBannerFactory owner;

    public BottomSwipeListener(
            StickyBannerFactory owner,
            InAppMessageDialog dialog, IObserver observer,
            Runnable onTap
    ){
        this.owner = owner;
        this.dialog = dialog;
        this.observer = observer;
        this.onTap = onTap;
    }

    @Override
    public void onSwipeLeft(MotionEvent event) {
        if (dialog != null)
            dialog.cancel();
        owner.dismissAndNotify(observer);
    }

    @Override
    public void onSwipeRight(MotionEvent event) {
        if (dialog != null)
            dialog.cancel();
        owner.dismissAndNotify(observer);
    }

    @Override
    public void onTap() {
        if (onTap != null)
            onTap.run();
        if (dialog != null)
            dialog.cancel();
        owner.dismissAndNotify(observer);
    }
}
