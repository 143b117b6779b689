package app.handlers;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.a_2;
import io.selvedex.sdk.h.b_2$a;
import io.selvedex.sdk.h.g_2$a;
import io.selvedex.sdk.h.i_2$a;

// Forwards the click to the timer handler selected by kind.
public final class ButtonClickListener implements View.OnClickListener {

    public final Activity activity;
	public final DfnInAppMessage message;
	public final a_2 listener;

    /**
     * Typed CountDownTimer but cast to b_2$a, g_2$a or i_2$a according to kind, so it must be an
     * instance of that branch's class.
     */
    public final CountDownTimer imgTimer;
	public final View view;
	public final boolean isShowAtOnce;
	
	public final int kind;
	
	public ButtonClickListener(CountDownTimer timer, Activity activity,
                               View view, boolean isShowAtOnce, DfnInAppMessage message,
                               a_2 listener, int kind) {
		this.kind = kind;

		this.imgTimer = timer;
		this.activity = activity;
		this.view = view;
		this.isShowAtOnce = isShowAtOnce;
		this.message = message;
		this.listener = listener;
	}

    @Override
    public final void onClick(View v) {
        // Any kind other than 0 or 1 takes the i_2$a branch. The clicked view v is passed as the
        // last argument, after the stored view.
        switch (kind) {
            case 0:
                b_2$a
	            	.d(
	            	(b_2$a) imgTimer, activity, view,
	            	isShowAtOnce, message, listener, v);
                break;
            case 1:
                g_2$a.a((g_2$a) imgTimer, activity,
	            	view, isShowAtOnce, message, listener, v);
                break;
            default:
                i_2$a.c((i_2$a) imgTimer, activity,
	            	view, isShowAtOnce, message, listener, v);
                break;
        }
    }

}
