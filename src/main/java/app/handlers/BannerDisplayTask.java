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
     * This constructor always sets kind 1, so run sets the image up.
     */
    public BannerDisplayTask(
                          Activity activity,
                          View view,
                          DfnInAppMessage message,
                          InAppMessageDialog listener,
                          ImageLoadTimer timer,
                          boolean isShowAtOnce) {
        this.kind = 1;
        this.timer = timer;
        this.activity = activity;
        this.view = view;
        this.message = message;
        this.listener = listener;
        this.isShowAtOnce = isShowAtOnce;
    }

    /**
     * Parameter order differs from the six-argument constructor. Kind 0 loads the image, 1 and
     * any other value set it up.
     */
    public BannerDisplayTask(ImageLoadTimer timer,
            View view,
            boolean isShowAtOnce,
            DfnInAppMessage message,
            InAppMessageDialog listener,
            Activity activity,
            int kind) {
        this.kind = kind;
        this.timer = timer;
        this.view = view;
        this.isShowAtOnce = isShowAtOnce;
        this.message = message;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Every branch passes the same six arguments. Only the timer step differs, so the kind
        // value alone decides the step.
        switch (kind) {
            case 0:
                timer.loadImage(message, isShowAtOnce, activity, view, listener);
                break;
            case 1:
                timer.setupImage(activity, view, message, listener, isShowAtOnce);
                break;
            default:
                timer.setupImage(activity, view, message, listener, isShowAtOnce);
                break;
        }
    }

}
