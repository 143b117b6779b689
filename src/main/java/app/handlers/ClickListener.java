package app.handlers;

import android.view.View;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.inappmessage.InAppMessageController;
import io.selvedex.sdk.inappmessage.InAppMessageDialog;
import io.selvedex.sdk.inappmessage.InAppMessageDisplayer;
import io.selvedex.sdk.inappmessage.InAppMessagePresenter;

// Forwards the click to the handler selected by type.
public final class ClickListener implements View.OnClickListener {

    public final InAppMessageDisplayer target;
    public final IObserver observer;
    public final InAppMessageDialog listener;
    public final int type;

    public ClickListener(InAppMessageDisplayer target, InAppMessageDialog listener, IObserver observer, int type) {
        this.type = type;
        this.target = target;
        this.listener = listener;
        this.observer = observer;
    }

    @Override
    public final void onClick(View v) {
    	// Only type 0 selects the full-screen controller. Every other type, including 1, goes to the
    	// modal presenter, so the target must then be one or the cast throws.
    	switch (type) {
	        case 0:
	            ((InAppMessageController) target).onCloseClicked(listener, observer, v);
	            break;
            default:
                ((InAppMessagePresenter) target).dismissDialog(listener, observer, v);
                break;
    	}
    }

}
