package app.handlers;

import android.view.View;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.inappmessage.a_2;
import io.selvedex.sdk.inappmessage.b_2;
import io.selvedex.sdk.inappmessage.c_2;
import io.selvedex.sdk.inappmessage.g_2;

// Forwards the click to the handler selected by type.
public final class ClickListener implements View.OnClickListener {

    public final c_2 target;
    public final IObserver dialog;
    public final a_2 listener;
    public final int type;

    public ClickListener(c_2 partialTarget, a_2 inAppMessageDialog, IObserver dialogInterface, int type) {
        this.type = type;
        this.target = partialTarget;
        this.listener = inAppMessageDialog;
        this.dialog = dialogInterface;
    }

    @Override
    public final void onClick(View v) {
    	// Only type 0 selects b_2. Every other type, including 1, goes to g_2, so the target must
    	// then be a g_2 or the cast throws.
    	switch (type) {
	        case 0:
	            b_2.f((b_2) target, listener, dialog, v);
	            break;
            default:
                g_2.a((g_2) target, listener, dialog, v);
                break;
    	}
    }

}
