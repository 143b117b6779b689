/*
 * Defers one of two BannerImageTimer steps with a fixed set of display arguments. The image is
 * fetched through the timer itself or bound through the timer's factory. Both steps receive the
 * same five values in different orders.
 */
package app.handlers;

import android.app.Activity;
import android.view.View;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.InAppMessageDialog;
import io.selvedex.sdk.inappmessage.BannerImageTimer;

// Runs the image step selected by kind.
public final class ImageDisplayTask implements Runnable {

    public final Activity activity;
    public final View view;
    public final DfnInAppMessage message;
    public final InAppMessageDialog listener;

    /**
     * fetchImage runs on this timer only for kind 0. Every other kind reads its factory field
     * instead, so that field must not be null then.
     */
    public final BannerImageTimer task;
    public final boolean dismissable;
	public final int kind;
	
    /**
     * This constructor always sets kind 1, routing run to binding the image.
     */
    public ImageDisplayTask(Activity activity,
                            View view, DfnInAppMessage message,
                            InAppMessageDialog listener, BannerImageTimer task, boolean dismissable) {
        this.kind = 1;
        this.task = task;
        this.activity = activity;
        this.view = view;
        this.message = message;
        this.listener = listener;
        this.dismissable = dismissable;
    }

    /**
     * The caller chooses kind here, for example 0 to fetch. The task comes first and the activity
     * last, so arguments must follow this order and not the other constructor's.
     */
    public ImageDisplayTask(BannerImageTimer task, View view,
                            boolean dismissable, DfnInAppMessage message,
                            InAppMessageDialog listener, Activity activity, int kind) {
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
    	// Kind 0 fetches the image; 1 and any other value bind it.
    	switch (kind) {
	        case 0:
	            // fetchImage takes the message first and the activity third, unlike bindImage,
	            // which starts with the view.
	            task.fetchImage(message, dismissable, activity, view, listener);
	            break;
            case 1:
                task.factory.bindImage(view, dismissable, message, listener, activity);
                break;
            default:
                task.factory.bindImage(view, dismissable, message, listener, activity);
                break;
    	}
    }

}
