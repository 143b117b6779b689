package app.handlers;

import android.app.Activity;
import android.view.View;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.a_2;
import io.selvedex.sdk.h.g_2$a;

// Runs the image step selected by kind.
public final class BannerDisplayTask implements Runnable {

    public final Activity activity;
    public final View view;
    public final DfnInAppMessage message;
    public final a_2 listener;
    public final g_2$a timer;
    public final boolean isShowAtOnce;
    public final int kind;

    /**
     * This constructor always sets kind 1, so run calls g_2$a.d.
     */
    public BannerDisplayTask(
                          Activity activity,
                          View view,
                          DfnInAppMessage message,
                          a_2 listener,
                          g_2$a presenability,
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
    public BannerDisplayTask(g_2$a runnerwithMessage,
            View view,
            boolean isShowAtOnce,
            DfnInAppMessage message,
            a_2 listener,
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
                g_2$a.b(activity, view,
                                message, listener, timer, isShowAtOnce);
                break;
            case 1:
                g_2$a.d(activity, view,
                                message, listener, timer, isShowAtOnce);
                break;
            default:
                g_2$a.c(activity, view,
                                message, listener, timer, isShowAtOnce);
                break;
        }
    }

}
