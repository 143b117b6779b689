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

	public CompletionTask(Object target, Object activity, Object root,
                          Object message, int kind) {
		this.kind = kind;
		this.owner = target;
		this.activity = activity;
		this.observer = root;
		this.message = message;
	}

    @Override
    public final void run() {
    	// Only kind 0 uses InAppMessagePresenter.f. Any other kind calls RepositoryImpl.k, where activity must hold a
    	// Completion, observer an ActionHistoryIdType and message a String.
    	switch (kind) {
	        case 0:
	            InAppMessagePresenter.f((InAppMessagePresenter) owner, (Activity) activity,
										(IObserver) observer,
										(DfnInAppMessage) message);
	            break;
            default:
                RepositoryImpl.k((RepositoryImpl) owner,
                                    (Completion) activity,
                                    (ActionHistoryIdType) observer, (String) message);
                break;
    	}
    }

}
