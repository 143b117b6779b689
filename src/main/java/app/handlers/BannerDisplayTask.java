package app.handlers;

import android.app.Activity;
import android.view.View;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.InAppMessageDialog;
import io.selvedex.sdk.inappmessage.ImageLoadTimer;

// Runs the image step selected by kind.
public final class BannerDisplayTask implements Runnable {

    public final Activity activity;
    public final View view;
    public final DfnInAppMessage message;
    public final InAppMessageDialog listener;
    public final ImageLoadTimer timer;
    public final boolean isShowAtOnce;
    public final int kind;

    /**
     * This constructor always sets kind 1, so run calls ImageLoadTimer.d.
     */
    public BannerDisplayTask(
                          Activity activity,
                          View view,
                          DfnInAppMessage message,
                          InAppMessageDialog listener,
                          ImageLoadTimer presenability,
                          boolean isShowAtOnce) {
        this.kind = 1;
        this.timer = presenability;
        this.activity = activity;
        this.view = view;
        this.message = message;
        this.listener = listener;
        this.isShowAtOnce = isShowAtOnce;
    }

    /**
     * Parameter order differs from the six-argument constructor. Kind 0 selects b, 1 selects d,
     * and any other value selects c.
     */
    public BannerDisplayTask(ImageLoadTimer runnerwithMessage,
            View view,
            boolean isShowAtOnce,
            DfnInAppMessage message,
            InAppMessageDialog listener,
            Activity activity,
            int kind) {
        this.kind = kind;
        this.timer = runnerwithMessage;
        this.view = view;
        this.isShowAtOnce = isShowAtOnce;
        this.message = message;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Every branch passes the same six arguments in the same order. Only the static method
        // differs, so the kind value alone decides the step.
        switch (kind) {
            case 0:
                ImageLoadTimer.b(activity, view,
                                message, listener, timer, isShowAtOnce);
                break;
            case 1:
                ImageLoadTimer.d(activity, view,
                                message, listener, timer, isShowAtOnce);
                break;
            default:
                ImageLoadTimer.c(activity, view,
                                message, listener, timer, isShowAtOnce);
                break;
        }
    }

}
