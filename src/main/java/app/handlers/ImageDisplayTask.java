package app.handlers;

import android.app.Activity;
import android.view.View;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.a_2;
import io.selvedex.sdk.h.i_2$a;

// Runs the image step selected by kind.
public final class ImageDisplayTask implements Runnable {

    public final Activity activity;
    public final View view;
    public final DfnInAppMessage message;
    public final a_2 listener;

    public final i_2$a task;
    public final boolean dismissable;
	public final int kind;
	
    /**
     * This constructor always sets kind 1, routing run to i_2$a.a.
     */
    public ImageDisplayTask(Activity activity,
                            View view, DfnInAppMessage message,
                            a_2 listener, i_2$a thread, boolean dismissable) {
        this.kind = 1;
        this.task = thread;
        this.activity = activity;
        this.view = view;
        this.message = message;
        this.listener = listener;
        this.dismissable = dismissable;
    }

    /**
     * Argument order differs from the six-argument constructor, with task first and activity last.
     */
    public ImageDisplayTask(i_2$a task, View view,
                            boolean dismissable, DfnInAppMessage message,
                            a_2 listener, Activity activity, int kind) {
    	this.kind = kind;
        this.task = task;
        this.view = view;
        this.dismissable = dismissable;
        this.message = message;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void run() {
    	// The mapping is not in order: kind 0 calls b, 1 calls a, and any other value calls d.
    	// Renumbering kinds therefore changes which step runs.
    	switch (kind) {
	        case 0:
	            i_2$a.
	            	b(activity, view, message, listener, task, dismissable);
	            break;
            case 1:
                i_2$a.
                	a(activity, view, message, listener, task, dismissable);
                break;
            default:
                i_2$a.
                	d(activity, view, message, listener, task, dismissable);
                break;
    	}
    }

}
