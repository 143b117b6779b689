package app.handlers;

import android.app.Activity;
import android.view.View;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.a_2;
import io.selvedex.sdk.h.b_2$a;

// Runs the image step selected by kind.
public final class InAppDisplayTask implements Runnable {

    public final Activity activity;
    public final View view;
    public final DfnInAppMessage message;
    public final a_2 listener;
    public final b_2$a mInAppMessagePresenter;
    public final boolean isShowAtOnce;
    public final int kind;

    /**
     * This constructor always sets kind 0, so run calls b_2$a.a.
     */
    public InAppDisplayTask(Activity activity, View view, DfnInAppMessage message,
                            a_2 listener, b_2$a presenter, boolean isShowAtOnce) {
        this.kind = 0;
        this.mInAppMessagePresenter = presenter;
        this.activity = activity;
        this.view = view;
        this.message = message;
        this.listener = listener;
        this.isShowAtOnce = isShowAtOnce;
    }

    /**
     * Argument order differs from the other constructor: presenter comes first and activity last.
     * Kind 0 selects a, 1 selects b, and any other value selects c.
     */
    public InAppDisplayTask(b_2$a thread, View view,
                            boolean isShowAtOnce, DfnInAppMessage message,
                            a_2 listener, Activity activity, int kind) {
        this.kind = kind;
        this.mInAppMessagePresenter = thread;
        this.view = view;
        this.isShowAtOnce = isShowAtOnce;
        this.message = message;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Every branch gets the same six arguments in the same order. Only the static method
        // differs.
        switch (kind) {
            case 0:
                b_2$a.a(activity, view,
                                message, listener, mInAppMessagePresenter, isShowAtOnce);
                break;
            case 1:
                b_2$a.b(activity, view,
                                message, listener, mInAppMessagePresenter, isShowAtOnce);
                break;
            default:
                b_2$a.c(activity, view,
                                message, listener, mInAppMessagePresenter, isShowAtOnce);
                break;
        }
    }

}
