package app.handlers;

import android.content.DialogInterface;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.inappmessage.InAppMessageController;
import io.selvedex.sdk.inappmessage.InAppMessageDisplayer;
import io.selvedex.sdk.inappmessage.InAppMessagePresenter;
import io.selvedex.sdk.inappmessage.StickyBannerFactory;

// Forwards the dismiss event to the handler selected by type.
public final class DismissDialogListener implements DialogInterface.OnDismissListener {

    /**
     * Declared as InAppMessageDisplayer but cast by type, so it must match the branch's class.
     */
    public final InAppMessageDisplayer target;
    public final IObserver observer;
    public final int type;

    public DismissDialogListener(InAppMessageDisplayer target, IObserver observer, int type) {
        this.type = type;
        this.target = target;
        this.observer = observer;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
    	// Any type other than 0 or 1 takes the sticky banner branch. The target must be an instance of the
    	// class its branch casts to, or onDismiss throws ClassCastException.
    	switch (type) {
	        case 0:
	            ((InAppMessageController) target).onDialogDismiss(observer, dialogInterface);
	            break;
            case 1:
                ((InAppMessagePresenter) target).onDialogDismiss(observer, dialogInterface);
                break;
            default:
                ((StickyBannerFactory) target).dismissAndNotify(observer);
                break;
    	}
    }

}
