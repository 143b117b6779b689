package app.handlers;

import android.content.DialogInterface;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.inappmessage.b_2;
import io.selvedex.sdk.inappmessage.c_2;
import io.selvedex.sdk.inappmessage.g_2;
import io.selvedex.sdk.inappmessage.i_2;

// Forwards the cancel event to the handler selected by type.
public final class CancelDialogListener implements DialogInterface.OnCancelListener {

    /**
     * Declared as c_2 but cast by type, so it must match the branch's class.
     */
    public final c_2 target;
    public final IObserver observer;
    public final int type;

    public CancelDialogListener(c_2 partialTarget, IObserver dialog, int type) {
        this.type = type;
        this.target = partialTarget;
        this.observer = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    	// Any type other than 0 or 1 takes the i_2 branch. The target must be an instance of the
    	// class its branch casts to, or onCancel throws ClassCastException.
    	switch (type) {
	        case 0:
	            b_2.e((b_2) target, observer, dialogInterface);
	            break;
            case 1:
                g_2.b((g_2) target, observer, dialogInterface);
                break;
            default:
                i_2.e((i_2) target, observer, dialogInterface);
                break;
    	}
    }

}
