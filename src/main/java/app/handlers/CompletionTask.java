package app.handlers;

import android.app.Activity;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.InAppMessagePresenter;
import io.selvedex.sdk.repository.RepositoryImpl;

// Runs the call selected by kind with the stored arguments.
public final class CompletionTask implements Runnable {

    public final Object owner;
    public final Object activity;
    public final Object observer;
    public final Object message;
	public final int kind;

	public CompletionTask(Object target, Object activity, Object observer,
                          Object message, int kind) {
		this.kind = kind;
		this.owner = target;
		this.activity = activity;
		this.observer = observer;
		this.message = message;
	}

    @Override
    public final void run() {
    	// Only kind 0 shows a modal. Any other kind deletes all action history, where activity must hold a
    	// Completion, observer an ActionHistoryIdType and message a String.
    	switch (kind) {
	        case 0:
	            ((InAppMessagePresenter) owner).showModal((Activity) activity,
										(IObserver) observer,
										(DfnInAppMessage) message);
	            break;
            default:
                ((RepositoryImpl) owner).deleteAllActionHistory((Completion) activity,
                                    (ActionHistoryIdType) observer, (String) message);
                break;
    	}
    }

}
