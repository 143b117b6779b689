/*
 * Lets one Runnable class defer three unrelated calls by pairing a receiver and four untyped
 * arguments with an int selector. run casts every stored object to the types the chosen call
 * needs.
 */
package app.handlers;

import android.app.Activity;
import android.view.View;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.InAppMessageController;
import io.selvedex.sdk.inappmessage.StickyBannerFactory;
import io.selvedex.sdk.repository.RepositoryImpl;

import java.util.List;

// Runs the call selected by kind with the stored arguments.
public final class ActionRunnable implements Runnable {

    /**
     * The receiver's class must match the branch: InAppMessageController for kind 0,
     * StickyBannerFactory for 1, and RepositoryImpl for anything else.
     */
    public final Object owner;
    /**
     * This field is named for kinds 0 and 1. In the default branch it carries the
     * ActionHistoryIdType, while view carries the List, observer the String and message the
     * Completion.
     */
    public final Object activity;
    public final Object view;
    public final Object observer;
    public final Object message;
	public final int kind;

	public ActionRunnable(Object target, Object activity, Object view,
                          Object observer, Object message, int kind) {
		this.kind = kind;
		this.owner = target;
		this.activity = activity;
		this.view = view;
		this.observer = observer;
		this.message = message;
	}

    @Override
    public final void run() {
    	// All casts happen here. A mismatched argument therefore throws ClassCastException when
    	// run executes, not when the object is built.
    	switch (kind) {
	        case 0:
	            ((InAppMessageController) owner).createInAppMessage((Activity) activity, (View) view,
										(IObserver) observer,
										(DfnInAppMessage) message);
	            break;
            case 1:
                ((StickyBannerFactory) owner).showBanner((Activity) activity, (View) view,
										(IObserver) observer,
										(DfnInAppMessage) message);
                break;
            default:
                ((RepositoryImpl) owner).syncActionHistory((ActionHistoryIdType) activity, (List) view,
                                    (String) observer,
                                    (Completion) message);
                break;
    	}
    }

}
